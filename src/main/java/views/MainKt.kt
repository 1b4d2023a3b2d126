package views

private var state: Int = 0

// Builds the string table by decoding the embedded chunks, one key per source.
private val strings: Array<String?> = run {
    val decoded = arrayOfNulls<String>(31)
    var count = 0
    var source = ""
    var length = ""
        .length
    storeState(83)
    var step = '\u0006'.code
    var index = -1
    outer@ while (true) {
        var key = 124
        index++
        var chunk = source.substring(index, index + step)
        var phase = -1
        while (true) {
            val text = decodeString(key, decodeChars(chunk))
            when (phase) {
                0 -> {
                    decoded[count++] = text
                    index += step
                    if (index < length) {
                        step = source[index].code
                    } else {
                        break@outer
                    }
                }
                else -> {
                    decoded[count++] = text
                    index += step
                    if (index < length) {
                        step = source[index].code
                        continue@outer
                    }
                    source = ""
                    length = ""
                        .length
                    step = '2'.code
                    index = -1
                }
            }
            key = 61
            index++
            chunk = source.substring(index, index + step)
            phase = 0
        }
    }
    decoded
}
