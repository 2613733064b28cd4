package equalizer.volumebooster.bassbooster.utils

/**
 * The ten app themes; [id] is the value stored as the chosen theme.
 */
enum class ThemeType(val id: Int) {
    ConceptOne(1),
    ConceptTwo(2),
    ConceptThree(3),
    ConceptFour(4),
    ConceptFive(5),
    ConceptSix(6),
    ConceptSeven(7),
    ConceptEight(8),
    ConceptNine(9),
    ConceptTen(10)
}
