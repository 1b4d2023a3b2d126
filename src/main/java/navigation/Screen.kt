/*
 * Defines every navigation destination as one sealed hierarchy, where each subtype supplies a
 * string id and a title that can only be read during composition. Fixed destinations are singleton
 * objects; parameterised ones are classes whose id joins table strings with their constructor
 * values. Each string table is built once, when its object or companion initialises, by running
 * the packed-string helpers at the bottom of the file. Titles either return table strings
 * directly, look up a translation through LocalI18n, or read the ApplicationManager state. The
 * companion also holds two mutable arrays that are shared across the whole process.
 */
package navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.ToolAndItem
import com.jetbrains.toolbox.UpdateInfo
import com.jetbrains.toolbox.datamodel.ApplicationIdAndChannel
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteFeedItem
import com.jetbrains.toolbox.datamodel.RemoteFeedItem
import com.jetbrains.toolbox.demo.LocalApplicationManager
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.enterprise.ToolboxEnterpriseMachineConfigSuggestion
import com.jetbrains.toolbox.i18n.tra
import compose.views.settings.Fields

/**
 * canGoBack defaults to true; EndUserAgreement and ModalAction are the only subtypes that pass
 * false.
 */
sealed class Screen(val canGoBack: Boolean = true) {
  /**
   * Ids are computed on every read from table strings and constructor values, so two instances
   * built with equal values report equal ids.
   */
  abstract val id: String

  /**
   * The getter is composable because several implementations read composition locals such as
   * LocalI18n or LocalApplicationManager.
   */
  @get:Composable
  abstract val title: String

  object Main : Screen() {
    /**
     * Filled once when the object initialises; index 0 serves as the id and index 1 as the title.
     */
    private val strings: Array<String> = packedStrings(2) {
      unpackStrings(it, 0, "", 4, 102, intArrayOf(20, 70, 19, 8, 68, 7, 97), 0x61)
    }

    override val id: String
      get() = strings[0]

    override val title: String
      @Composable get() = strings[1]
  }

  /**
   * scrollToField feeds neither id nor title, so Settings screens that differ only in this field
   * share the same id.
   */
  class Settings(val scrollToField: Fields? = null) : Screen() {
    override val id: String
      get() = strings[1]

    override val title: String
      @Composable get() = strings[0]

    companion object {
      /**
       * This companion table is shared by all Settings instances, and its order is the reverse of
       * Main's: index 1 is the id and index 0 the title.
       */
      private val strings: Array<String> = packedStrings(2) {
        unpackStrings(it, 0, "", 11, 31, intArrayOf(127, 68, 116, 122, 30, 104, 75), 0x4b)
      }
    }
  }

  class TestWhatsNew : Screen() {
    override val id: String
      get() = strings[3]

    override val title: String
      @Composable get() {
    // The title is a translation looked up with table entry 2 as the key.
    val i18n = LocalI18n.current
    return i18n.tr(strings[2])
  }

    companion object {
      private val strings: Array<String> = packedStrings(4) {
        // Both unpackStrings calls share this table; the second starts at the index the first
        // returned, so its segments fill the slots that follow.
        val table = intArrayOf(120, 93, 53, 17, 22, 115, 125)
        val next = unpackStrings(it, 0, "", 28, 88, table, 0x7d)
        unpackStrings(it, next, "", 19, 55, table, 0x7d)
      }
    }
  }

  class InstalledToolSettings(
    val idAndChannel: ApplicationIdAndChannel,
    val installedViaLink: Boolean = false,
  ) : Screen() {
    override val id: String
      get() = idAndChannel.applicationId + "" + idAndChannel.channelId

    override val title: String
      @Composable get() {
    val applicationManager: ApplicationManager = LocalApplicationManager.current
  // collectAsState subscribes to the manager's state, so the title recomposes whenever that state
  // changes.
  val state = applicationManager.state.collectAsState()
  // Screens installed via a link look in the auto list; all others look in the local list.
  val list = if (installedViaLink)  state.value.auto else state.value.local
  // Takes the first entry whose id matches applicationId; a null entry, no match or a missing
  // feedItem yields an empty string.
  val value: String by derivedStateOf{ list.find {it?.id == idAndChannel.applicationId }?.feedItem?.name ?: "" }
  return value
}
  }

  class AvailableTool(val applicationId: String, val name: String) : Screen() {
    /**
     * The id is a prefix from the table followed by applicationId, a space and name.
     */
    override val id: String
      get() = strings[2] + applicationId + " " + name

    override val title: String
      /**
       * Unlike most screens, the title is the raw name with no translation lookup.
       */
      @Composable get() = name

    companion object {
      private val strings: Array<String> = packedStrings(3) {
        unpackStrings(it, 0, "", 13, 5, intArrayOf(99, 120, 81, 63, 13, 41, 5), 5)
      }
    }
  }

  class ToolVersions(val applicationId: String, val name: String) : Screen() {
    override val id: String
      get() = strings[3] + applicationId + " " + name

    override val title: String
      @Composable get() {
    val i18n = LocalI18n.current
    // tra receives a key and one pair that binds the placeholder string at index 4 to the tool
    // name.
    return i18n.tra(strings[0], strings[4] to name)
  }

    companion object {
      /**
       * Six slots are filled across two unpack passes, and the getters read indexes 0, 3 and 4.
       */
      private val strings: Array<String> = packedStrings(6) {
        val table = intArrayOf(44, 103, 116, 119, 91, 92, 90)
        val next = unpackStrings(it, 0, "", 20, 49, table, 0x5a)
        unpackStrings(it, next, "", 7, 38, table, 0x5a)
      }
    }
  }

  object ThirdParty : Screen() {
    private val strings: Array<String> = packedStrings(4) {
      val table = intArrayOf(41, 3, 3, 91, 121, 84, 118)
      val next = unpackStrings(it, 0, "", 49, 74, table, 0x76)
      unpackStrings(it, next, "", 28, 108, table, 0x76)
    }

    override val id: String
      get() = strings[3]

    override val title: String
      @Composable get() {
    val i18n = LocalI18n.current
    return i18n.tr(strings[1])
  }
  }

  object KitchenSink : Screen() {
    private val strings: Array<String> = packedStrings(2) {
      unpackStrings(it, 0, "", 12, 83, intArrayOf(30, 20, 5, 45, 127, 76, 115), 0x73)
    }

    override val id: String
      get() = strings[0]

    override val title: String
      @Composable get() = strings[1]
  }

  /**
   * Passing false turns off back navigation for this screen.
   */
  object EndUserAgreement : Screen(false) {
    private val strings: Array<String> = packedStrings(2) {
      unpackStrings(it, 0, "", 24, 30, intArrayOf(48, 126, 52, 84, 20, 48, 11), 0xb)
    }

    override val id: String
      get() = strings[0]

    override val title: String
      @Composable get() = strings[1]
  }

  class LicenseAgreement(val toolAndItem: ToolAndItem) : Screen() {
    /**
     * The id varies per tool item through its full name, version and build.
     */
    override val id: String
      get() = strings[1] + toolAndItem.item.presentableFullNameAndVersionAndBuild

    override val title: String
      @Composable get() {
    val i18n = LocalI18n.current
    return i18n.tr(strings[3])
  }

    companion object {
      private val strings: Array<String> = packedStrings(5) {
        val table = intArrayOf(6, 48, 86, 104, 54, 11, 22)
        val next = unpackStrings(it, 0, "", 28, 125, table, 0x16)
        unpackStrings(it, next, "", 17, 15, table, 0x16)
      }
    }
  }

  class ProposeInstall(val feedItem: RemoteFeedItem) : Screen() {
    /**
     * Different feed items get distinct ids through their presentable name, version and build.
     */
    override val id: String
      get() = strings[2] + feedItem.presentableFullNameAndVersionAndBuild

    override val title: String
      @Composable get() {
    val i18n = LocalI18n.current
    return i18n.tr(strings[3])
  }

    companion object {
      private val strings: Array<String> = packedStrings(5) {
        val table = intArrayOf(99, 108, 90, 56, 45, 91, 116)
        val next = unpackStrings(it, 0, "", 28, 111, table, 0x74)
        unpackStrings(it, next, "", 7, 4, table, 0x74)
      }
    }
  }

  class ProposeEnterpriseConfig(val machineConfig: ToolboxEnterpriseMachineConfigSuggestion) : Screen() {
    /**
     * The id ends with the suggested configuration's company name.
     */
    override val id: String
      get() = strings[3]+machineConfig.config.companyName

    override val title: String
      @Composable get() {
    val i18n = LocalI18n.current
    return i18n.tr(strings[0])
  }

    companion object {
      private val strings: Array<String> = packedStrings(5) {
        val table = intArrayOf(99, 98, 69, 5, 10, 101, 105)
        val next = unpackStrings(it, 0, "", 31, 49, table, 0x69)
        unpackStrings(it, next, "", 26, 50, table, 0x69)
      }
    }
  }

  class WhatsNewInInstalledTool(
    val toolVersion: ApplicationManagerModelRemoteFeedItem,
    val applicationIdAndChannel: ApplicationIdAndChannel,
    val isDetected: Boolean = false,
    val installedViaLink: Boolean = false,
  ) : Screen() {
    /**
     * The id places table entry 6 between the name-and-version and the build, so two builds of the
     * same version still get different ids.
     */
    override val id: String
      get() = strings[4] + toolVersion.nameAndVersion + strings[6] + toolVersion.build

    override val title: String
      @Composable get() {
    val i18n = LocalI18n.current
    // The title binds placeholder strings[5] to the tool's name and version.
    return i18n.tra(strings[1], strings[5] to toolVersion.nameAndVersion)
  }

    companion object {
      private val strings: Array<String> = packedStrings(7) {
        val table = intArrayOf(58, 49, 11, 66, 101, 105, 94)
        val next = unpackStrings(it, 0, "", 28, 50, table, 0x5e)
        unpackStrings(it, next, "", 7, 108, table, 0x5e)
      }
    }
  }

  class WhatsNewInAvailableTool(
    val toolVersion: ApplicationManagerModelRemoteFeedItem,
    val applicationId: String,
  ) : Screen() {
    /**
     * Same shape as WhatsNewInInstalledTool, but here entry 2 separates the parts and entry 3 is
     * the prefix.
     */
    override val id: String
      get() = strings[3] + toolVersion.nameAndVersion + strings[2] + toolVersion.build

    override val title: String
      @Composable get() {
    val i18n = LocalI18n.current
    return i18n.tra(strings[6], strings[0] to toolVersion.nameAndVersion)
  }

    companion object {
      private val strings: Array<String> = packedStrings(7) {
        val table = intArrayOf(37, 117, 98, 85, 13, 50, 77)
        val next = unpackStrings(it, 0, "", 7, 49, table, 0x4d)
        unpackStrings(it, next, "", 11, 33, table, 0x4d)
      }
    }
  }

  class WhatsNewInApp(val updateInfo: UpdateInfo) : Screen() {
    /**
     * The id depends only on the update's name and version.
     */
    override val id: String
      get() = strings[4] + updateInfo.nameAndVersion

    override val title: String
      @Composable get() {
    val i18n = LocalI18n.current
    return i18n.tra(strings[2], strings[0] to updateInfo.nameAndVersion)
  }

    companion object {
      private val strings: Array<String> = packedStrings(5) {
        val table = intArrayOf(55, 34, 74, 52, 75, 17, 99)
        val next = unpackStrings(it, 0, "", 7, 39, table, 0x63)
        unpackStrings(it, next, "", 10, 73, table, 0x63)
      }
    }
  }

  class WhatsNewInCurrentApp(val currentFeedItem: RemoteFeedItem) : Screen() {
    /**
     * Computed once at construction; for example, name "Editor" and version "2.1" give "Editor
     * 2.1", which both id and title reuse.
     */
    private val nameAndVersion: String = currentFeedItem.name+" "+currentFeedItem.version

    override val id: String
      get() = strings[4] + nameAndVersion

    override val title: String
      @Composable get() {
    val i18n = LocalI18n.current
    return i18n.tra(strings[1], strings[3] to nameAndVersion)
  }

    companion object {
      private val strings: Array<String> = packedStrings(5) {
        val table = intArrayOf(93, 53, 72, 38, 35, 94, 113)
        val next = unpackStrings(it, 0, "", 28, 95, table, 0x71)
        unpackStrings(it, next, "", 7, 125, table, 0x71)
      }
    }
  }

  class LeftoverIDEDirectories : Screen() {
    override val id: String
      get() = strings[0]

    override val title: String
      @Composable get() {
    val i18n = LocalI18n.current
    // The title key is entry 3, while the id uses entry 0.
    return i18n.tr(strings[3])
  }

    companion object {
      private val strings: Array<String> = packedStrings(4) {
        val table = intArrayOf(112, 21, 112, 94, 101, 4, 1)
        val next = unpackStrings(it, 0, "", 20, 114, table, 1)
        unpackStrings(it, next, "", 44, 79, table, 1)
      }
    }
  }

  class ModalAction(val message: String) : Screen(false) {
    /**
     * The message serves as the id, so modal actions with identical messages are indistinguishable
     * by id.
     */
    override val id: String
      get() = message

    override val title: String
      @Composable get() = ""
  }

  companion object {
    /**
     * Publicly writable and held in the companion, so every caller sees and replaces the same
     * array.
     */
    var screens: Array<Screen?>? = null
    private var screenTable: Array<String?>? = null

    /**
     * Overloaded pair: calling without an argument reads the table, and calling with one replaces
     * it.
     */
    fun screenTable(): Array<String?>? = screenTable

    fun screenTable(table: Array<String?>?) {
      screenTable = table
    }

    /**
     * Stores the caller's array reference, so later writes into that array are visible through
     * screens.
     */
    fun setFlowTargets(targets: Array<Screen?>?) {
      screens = targets
    }

    /**
     * Runs when the companion initialises and allocates two null slots only if screens has not
     * been assigned yet.
     */
    init {
      if (screens == null) {
        screens = arrayOfNulls(2)
      }
    }
  }
}

// Allocates a string table of the given size and lets the caller fill it.
@Suppress("UNCHECKED_CAST")
private fun packedStrings(size: Int, fill: (Array<String?>) -> Unit): Array<String> =
  Array<String?>(size) { "" }.also(fill) as Array<String>

// Splits a packed string into length-prefixed segments, decodes each one into target
// starting at index start and returns the next free index.
private fun unpackStrings(
  target: Array<String?>,
  start: Int,
  packed: String,
  firstLength: Int,
  key: Int,
  table: IntArray,
  shortMask: Int,
): Int {
  // next is the write cursor into target, and its final value tells the caller where a following
  // pass should begin.
  var next = start
  var length = firstLength
  // Starting at -1 means the first increment puts the first segment at position 0, with no length
  // character before it.
  var index = -1
  while (true) {
    index++
    if (packed.isEmpty()) return next
    // The segment spans length characters from index; a length that runs past the end of packed
    // makes substring throw.
    target[next++] = decodeString(key, toMaskedChars(packed.substring(index, index + length), shortMask), table)
    index += length
    if (index >= packed.length) {
      return next
    }
    // The next segment's length is the character's code, so a segment can hold at most 65535
    // characters.
    length = packed[index].code
  }
}

// Single-character segments are additionally masked.
private fun toMaskedChars(s: String, shortMask: Int): CharArray {
  val chars = s.toCharArray()
  // Only one-character segments get this extra XOR with shortMask before decodeString runs; longer
  // segments skip it.
  if (chars.size == 1) {
    chars[0] = (chars[0].code xor shortMask).toChar()
  }
  return chars
}

// XORs every character with the key and a position-dependent table entry.
private fun decodeString(key: Int, chars: CharArray, table: IntArray): String {
  for (i in chars.indices) {
    // Each character is XORed with key combined with table[i % 7], so the table needs at least
    // seven entries; for example, position 8 uses table[1].
    chars[i] = (chars[i].code xor (key xor table[i % 7])).toChar()
  }
  // intern returns the canonical instance, so equal decoded strings share one object.
  return String(chars).intern()
}
