// Stand-in for the colour picker library's swatch shape enum (TitleActivity), under the name the
// app calls it by.
package k0

enum class a_2 {
    SQAURE
}
