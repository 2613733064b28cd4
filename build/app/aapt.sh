#!/usr/bin/env bash
# Runs Debian's aapt over the app's res (first, so it wins) and the unpacked AARs' res folders:
# writes R.java for the app and for the AAR packages that read their own R class into
# $3/generated-sources/r, and the resource package $3/app.ap_ that Robolectric loads.
# Also unzips the androidx.test AARs that Robolectric brings into $3/test-aar-classes.
# $1: src/main (AndroidManifest.xml, res)  $2: the deps module's target/aar  $3: this target
set -euo pipefail
main=$1 aars=$2 target=$3
mkdir -p "$target/generated-sources/r" "$target/test-aar-classes"
args=()
while read -r dir; do args+=(-S "$dir"); done < "$aars/res-dirs.txt"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$main/AndroidManifest.xml" -S "$main/res" "${args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" -F "$target/app.ap_" \
  --extra-packages "$(cat "$aars/packages.txt")"
for aar in "$target"/test-aar-files/*.aar; do
  [ -f "$aar" ] || continue
  unzip -q -o -p "$aar" classes.jar > "$target/test-classes.jar"
  unzip -q -o "$target/test-classes.jar" -d "$target/test-aar-classes" -x 'META-INF/MANIFEST.MF'
done
rm -f "$target/test-classes.jar"
