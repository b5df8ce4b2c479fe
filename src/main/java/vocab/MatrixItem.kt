package vocab

/**
 * One round of the matrix game (MatrixGameForm reads files/matrix_game.txt). pic1 to pic4 are the
 * grid's pictures and type (3 or 4) names the one the player must find; pic5 to pic7 are the wrong
 * choices. Each is a path under images/ without ".png".
 */
class MatrixItem(
    val pic1: String, val pic2: String, val pic3: String, val pic4: String,
    val pic5: String, val pic6: String, val pic7: String, val type: Int
)
