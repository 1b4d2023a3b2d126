package views

private var modeValue = 0

private lateinit var strings: Array<String>

fun mode(value: Int) {
    modeValue = value
}

fun mode(): Int = modeValue

fun fallbackMode(): Int {
    // Returns 5 only while mode is 0, otherwise 0.
    if (mode() == 0) {
        return 5
    }
    return 0
}

// Turns an encoded string into its chars; a single-char string is pre-xored with 6.
private fun toChars(s: String): CharArray {
    val chars = s.toCharArray()
    if (chars.size < 2) {
        // An empty string throws here, since index 0 is read whenever the size is below two.
        chars[0] = (chars[0].code xor 6).toChar()
    }
    return chars
}

// Xors every char with the key and a 7-step rolling mask, then interns the result.
private fun decode(key: Int, chars: CharArray): String {
    for (index in chars.indices) {
        val mask = when (index % 7) {
            0 -> 32
            1 -> 95
            2 -> 92
            3 -> 56
            4 -> 55
            5 -> 117
            else -> 6
        }
        // The mask cycles every seven chars, so index 7 reuses 32.
        chars[index] = (chars[index].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
}
