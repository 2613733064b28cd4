#!/usr/bin/env bash
# Unzips every AAR that copy-dependencies put in $1/aar-files: its classes.jar and libs/*.jar go
# into $1/classes (this module's class folder), its res/ stays in $1/aar/<name>/res for aapt.
# Writes $1/aar/res-dirs.txt (one res folder a line) and $1/aar/packages.txt (the packages whose
# R class aapt must write, joined with ':').
set -euo pipefail
target=$1
out=$target/aar
[ -f "$out/packages.txt" ] && [ -z "$(find "$target/aar-files" -newer "$out/packages.txt")" ] && exit 0
rm -rf "$out"
mkdir -p "$out" "$target/classes"
: > "$out/res-dirs.txt"
packages=()
for aar in "$target"/aar-files/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$out/$name
  unzip -q -o "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes" -x 'META-INF/MANIFEST.MF'
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # aapt 1 does not take some newer resource syntax: rewrite it in the unpacked copy.
    find "$dir/res" -name '*.xml' -print0 | xargs -0 -r sed -i -E \
      -e 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g' \
      -e 's#"@id/#"@+id/#g'
    find "$dir/res" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r sed -i -E \
      -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
      -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g'
    echo "$dir/res" >> "$out/res-dirs.txt"
  fi
  # Only a package whose own classes read its R class gets one.
  package=$(sed -n -E 's/.*package="([^"]*)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  if [ -s "$dir/R.txt" ] && [ -f "$dir/classes.jar" ] \
      && unzip -p "$dir/classes.jar" | grep -a -c "${package//.//}/R\\$" > /dev/null; then
    packages+=("$package")
  fi
done
(IFS=:; echo "${packages[*]}") > "$out/packages.txt"
