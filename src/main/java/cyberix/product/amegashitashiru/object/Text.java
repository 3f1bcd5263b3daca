/*
 * Expands game text templates from Android string resources into display strings, driven by a
 * static table of named bindings (speaker, audience, person, lists and numbers) that callers fill
 * before asking for text. format scans a template for the earliest known token: if( and switch(
 * blocks are resolved by picking one branch, and KEY.suffix references are replaced by a value
 * derived from the bound object. Conditions go through checkIf, which reads operands with
 * objectBackward, objectForward and object and applies optional arithmetic via calc. Numbers are
 * rounded to two leading digits and spread over bracketed digit groups by the two-argument format.
 */
package cyberix.product.amegashitashiru.object;

import android.annotation.SuppressLint;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.HashMap;

import cyberix.product.amegashitashiru.Game;
import cyberix.product.amegashitashiru.R;

/**
 * All bindings and the brace-scan results are static and shared, so one formatting pass must
 * finish before another starts, and nested passes reuse the same table and fields.
 */
public final class Text {
    /**
     * Holds every binding a template can name, keyed by the uppercase name the template uses.
     * Values may be men, provinces, actors, integers, strings or lists, and a binding persists
     * until it is overwritten.
     */
    private static final HashMap<String, Object> map = new HashMap<String, Object>() {
        private static final long	serialVersionUID = 1L;

        // A missing key is only reported on standard output; the lookup still returns null, so
        // callers fall through to their own null handling.
        @Override public Object get(final Object key) {
            if (!containsKey(key)) {
                System.out.println("Text.map.get keyNotFound:[" + key + "]");
            }
            return super.get(key);
        }
    };
    /**
     * When two tokens are found at the same position, the one earlier in this array wins, because
     * format only replaces its pick on a strictly smaller index. For SPEAKER.clanName both
     * .clanName and .clan match at the dot, and .clanName is taken since it comes first. Array
     * positions are also the case numbers of format's switch, so entries cannot move without
     * renumbering it.
     */
    private static final String[] formatTokens = { // Must be ordered such that contained tokens are satisfied first.
            "if(",
            "switch(",
            ".name",
            ".voc",
            ".clanName",
            ".firstName",
            ".clan",
            ".castle",
            ".province",
            ".dProd",
            ".tProd",
            ".res",
            ".dStr",
            ".tStr",
            ".value",
            ".prod", };
    /**
     * checkIf branches on array position: 0 opens a group, 1 to 3 are not, and and or, 4 to 13 are
     * unary tests, 14 is has, and 15 to 24 are binary tests. Inserting or moving an entry shifts
     * every case number after it. Equal positions resolve to the earlier entry, as in
     * formatTokens.
     */
    private static final String[] ifTokens = { // Must be ordered such that contained tokens are satisfied first.
    // Boolean
            "(", "not ", "and ", "or ",
            // Unary
            " isGroup", " exists",
            " isAlive",
            " isEminent", " isAugust",
            " isAtTotalWar", " isExhausted", " isDefeated",
            " isFemale", " isImportant", " has ",
            // Binary: i/i
            " isMoreThan ", " isLessThan ", " equals ",
            // Binary: m/m
            " isAtWarWith ",
            " likes ", " dislikes ", " isSuperiorTo ",
            // Binary: +/m
            " isUnder ",
            // Binary: m/m'
            " isSuccessorOf ",
            " isLegitimateHeirOf ", };
    /**
     * Set by search to the first top-level open character and its matching close, or -1 when not
     * found. Callers must read them before the next search, including any search done inside a
     * nested format or checkIf.
     */
    private static int	indexOpen;
    private static int	indexClose;
    /**
     * Scratch tally for getMajority, cleared at the start of each call.
     */
    @SuppressLint("UseSparseArrays")
    private static final HashMap<Integer, Integer> count = new HashMap<Integer, Integer>();

    /**
     * Dumps every binding to standard output for debugging.
     */
    public static void showMap() {
        for (final String k : map.keySet()) {
            System.out.println(k + ":" + map.get(k));
        }
    }

    /**
     * Binds the speaker and audience; .voc compares objects against these two by identity to
     * choose first or second person.
     */
    public static void set(final Man speaker, final Man audience) {
        map.put("SPEAKER", speaker);
        map.put("AUDIENCE", audience);
    }

    /**
     * Adds or replaces a binding that later templates can name by key.
     */
    public static void map(final String key, final Object object) {
        map.put(key, object);
    }

    /**
     * Loads the template for the resource id and expands it. Any exception from formatting, such
     * as a binding of the wrong type or a null unboxed as an int, is printed, and the placeholder
     * message is returned instead.
     */
    public static String get(final int id) {
        String s = "Error: Text not implemnted!";
        try {
            s = format(new StringBuilder(Game.resources().getString(id)));
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return s;
    }

    public static String word(final int id, final int index) {
        return Game.resources().getStringArray(id)[index];
    }

    public static String time() {
        return time(cyberix.product.amegashitashiru.process.Process.time());
    }

    /**
     * t counts seasons, four to a year: t = 9 gives year 2 and season entry 1. The year template
     * carries [y] and [s] placeholders for these.
     */
    public static String time(final int t) {
        String s = Game.resources().getString(R.string.year);
        s = s.replace("[y]", Integer.toString(t / 4));
        return s.replace("[s]", Game.resources().getStringArray(R.array.seasons)[t % 4]);
    }

    /**
     * Production, quantity and age share the digit-group formatter and differ only in the template
     * resource.
     */
    public static String production(final int p) {
        return format(R.string.production, p);
    }

    public static String quantity(final int q) {
        return format(R.string.quantity, q);
    }

    public static String age(final int y) {
        return format(R.string.age, y);
    }

    /**
     * Describes the relation of m to ref.
     *
     * @param m Man to describe.
     * @param ref Man the relation is seen from.
     * @return relation description, or null if there is none. */
    public static String relation(final Man m, final Man ref) {
        final Resources res = Game.resources();
        // The successor check comes first, so a successor who is also a liege or relative is still
        // described as successor.
        if (ref.getSuccessor() == m) {
            return res.getString(R.string.successor);
        } else {
            // A nonzero value is a string resource id for a specific relation and takes precedence
            // over every role below.
            final int r = m.getRelationTo(ref);
            if (r != 0) {
                return res.getString(r);
            } else {
                // For a liege or vassal, guardianship running the opposite way yields the puppet
                // or guardian variant instead of the plain role.
                if (ref.getLiege() == m) {
                    if (m.getGuardian() == ref) {
                        return res.getString(R.string.liegePuppet);
                    } else {
                        return res.getString(R.string.liege);
                    }
                } else if (m.getLiege() == ref) {
                    if (ref.getGuardian() == m) {
                        return res.getString(R.string.vassalGuardian);
                    } else {
                        return res.getString(R.string.vassal);
                    }
                } else if (ref.getCommander() == m) {
                    return res.getString(R.string.commander);
                } else if (m.getCommander() == ref) {
                    return res.getString(R.string.staff);
                } else if (ref.getGuardian() == m) {
                    return res.getString(R.string.guardian);
                } else if (m.getGuardian() == ref) {
                    return res.getString(R.string.ward);
                }
            }
        }
        return null;
    }

    // Writes q, rounded to its two leading digits, into the bracketed digit groups of the string id,
    // where [n...] takes n digits, filled from the last group backwards.
    private static String format(final int id, int q) {
        // n becomes the power of ten that leaves two significant digits: q = 12345 gives n = 1000
        // and q = 12000, while any q below 100 keeps n = 1 and stays exact.
        int n = 1;
        while (n * 100 <= q) {
            n *= 10;
        }
        q = q / n * n;
        final StringBuilder format = new StringBuilder(Game.resources().getString(id));
        while (format.indexOf("[") != -1) {
            // Groups are filled from the rightmost bracket, so each takes the lowest remaining
            // digits. Worked case: q = 500 with two [4] groups puts 500 % 10000 = 500 in the last
            // group and leaves q = 0.
            final int index = format.lastIndexOf("[");
            // The character after the bracket is the group's digit count, read as a single decimal
            // digit.
            final int length = format.charAt(index + 1) - '0';
            final int partialQuantity = q % (int) Math.pow(10, length);
            q /= (int) Math.pow(10, length);
            boolean fill;
            // Only a bare [n] group is zero-padded, and only while higher digits remain: q = 10000
            // over two [4] groups writes 0000 in the lower group and 1 in the upper. Longer groups
            // are never padded.
            if (format.charAt(index + 2) != ']') {
                fill = false;
            } else {
                if (q > 0) {
                    fill = true;
                } else {
                    fill = false;
                }
            }
            if (fill) {
                final String s = Integer.toString(partialQuantity);
                format.replace(index, format.lastIndexOf("]") + 1, s);
                for (int j = s.length(); j < length; ++j) {
                    format.insert(index, '0');
                }
            } else {
                // In an unpadded group, a zero part with higher digits still to come is dropped
                // entirely, brackets included, rather than printed as 0.
                if (partialQuantity == 0 && q != 0) {
                    format.replace(index, format.lastIndexOf("]") + 1, "");
                } else {
                    format.replace(index, format.lastIndexOf("]") + 1, Integer.toString(partialQuantity));
                }
            }
            // Once q is used up, every group still to the left is deleted together with the text
            // between it and the first digit already written. Continuing q = 500: after the last
            // group prints 500, the first [4] and the text after it are removed, leaving the
            // number and whatever follows it.
            if (q == 0) {
                int lastIndex = format.lastIndexOf("]");
                if (lastIndex != -1) {
                    // Steps from the last remaining closing bracket forward to the next digit,
                    // which marks where the deletion stops.
                    for (; !Character.isDigit(format.charAt(lastIndex)); ++lastIndex) {
                    }
                    format.replace(format.indexOf("["), lastIndex, "");
                }
            }
        }
        return format.toString();
    }

    /**
     * The person helpers run full template expansion on their own resources, so their results are
     * also capitalised by format's final pass.
     */
    static String firstPerson() {
        return format(new StringBuilder(Game.resources().getString(R.string.firstPerson)));
    }

    static String secondPerson() {
        return format(new StringBuilder(Game.resources().getString(R.string.secondPerson)));
    }

    /**
     * Rebinds PERSON and leaves it bound after returning, so a later PERSON reference in the
     * calling template sees this man; name and clan do the same.
     */
    static String thirdPerson(final Man p) {
        map.put("PERSON", p);
        return format(new StringBuilder(Game.resources().getString(R.string.thirdPerson)));
    }

    static String name(final Man p) {
        map.put("PERSON", p);
        return format(new StringBuilder(Game.resources().getString(R.string.name)));
    }

    static String clan(final Man p) {
        map.put("PERSON", p);
        return format(new StringBuilder(Game.resources().getString(R.string.clan)));
    }

    /**
     * Binds GOVERNMENT to the province's name, with p used as an index into the province name
     * array.
     */
    public static String imperialGovernor(final int p) {
        map.put("GOVERNMENT", Game.resources().getStringArray(R.array.provinceNames)[p]);
        return format(new StringBuilder(Game.resources().getString(R.string.imperialGovernor)));
    }

    public static String shogunateGovernor(final int p) {
        map.put("GOVERNMENT", Game.resources().getStringArray(R.array.provinceNames)[p]);
        return format(new StringBuilder(Game.resources().getString(R.string.shogunateGovernor)));
    }

    /**
     * Scans from start for the first open character at depth zero and stops at its matching close,
     * leaving the result in indexOpen and indexClose. Nested pairs are skipped by the depth count,
     * so for a{b{c}d} scanned from 0 the pair found is at positions 1 and 7. If no matching close
     * is reached, indexClose stays -1.
     */
    private static void search(final CharSequence s, final int start, final char open, final char close) {
        indexOpen = -1;
        indexClose = -1;
        final int length = s.length();
        int depth = 0;
        for (int i = start; i < length; ++i) {
            final char c = s.charAt(i);
            if (c == open) {
                if (depth == 0) {
                    indexOpen = i;
                }
                ++depth;
            } else if (c == close) {
                --depth;
                if (depth == 0) {
                    indexClose = i;
                    return;
                }
            }
        }
    }

    /**
     * Repeats a scan until no token is left. Each round finds the earliest token anywhere in the
     * text, rewrites that spot and starts again from the beginning, since replacements shift
     * positions and may insert new tokens. Blocks go to formatIf or formatSwitch, and other tokens
     * are replaced together with the uppercase key before them. A final pass capitalises the text.
     */
    private static final String format(final StringBuilder text) {
        int i, j, k;
        do {
            i = Integer.MAX_VALUE;
            k = -1;
            // Ties go to the lower array index because the comparison is strict.
            for (j = 0; j < formatTokens.length; ++j) {
                final int l = text.indexOf(formatTokens[j]);
                if (l != -1) {
                    if (l < i) {
                        i = l;
                        k = j;
                    }
                }
            }
            if (k != -1) {
                if (k == 0) {
                    formatIf(text, i);
                } else {
                    if (k == 1) {
                        formatSwitch(text, i);
                    } else {
                        // The key is the run of uppercase letters, digits and underscores ending
                        // right before the token; keyIndex ends on its first character, or on 0
                        // when the run reaches the start of the text.
                        int keyIndex = i;
                        while (keyIndex > 0) {
                            --keyIndex;
                            final char c = text.charAt(keyIndex);
                            if (!Character.isUpperCase(c) && !Character.isDigit(c) && c != '_') {
                                ++keyIndex;
                                break;
                            }
                        }
                        final String key = text.substring(keyIndex, i);
                        Object object;
                        // A key ending in _FIRST or _LAST names the first or last element of the
                        // list bound under the part before the last underscore, so LIST_LAST reads
                        // the final entry of LIST.
                        if (key.contains("_FIRST")) {
                            object = ((ArrayList<?>) map.get(key.subSequence(0, key.lastIndexOf('_')))).get(0);
                        } else if (key.contains("_LAST")) {
                            final ArrayList<?> array = (ArrayList<?>) map.get(key.subSequence(0, key.lastIndexOf('_')));
                            object = array.get(array.size() - 1);
                        } else {
                            object = map.get(key);
                        }
                        String value = "";
                        // Each case casts the object to the type its token expects, so a binding
                        // of another type throws and get falls back to its placeholder.
                        switch (k) {
                        // A list is written as its elements' text joined by single spaces; an
                        // Integer is treated as a string resource id.
                        case 2: // .name
                            if (object instanceof ArrayList<?>) {
                                final ArrayList<?> a = (ArrayList<?>) object;
                                final StringBuilder s = new StringBuilder();
                                final int size = a.size();
                                for (j = 0; j < size; ++j) {
                                    s.append(a.get(j).toString());
                                    if (j != size - 1) {
                                        s.append(' ');
                                    }
                                }
                                value = s.toString();
                            } else if (object instanceof Integer) {
                                value = Game.resources().getString((Integer) object);
                            } else {
                                if (object != null) {
                                    value = object.toString();
                                } else {
                                    // With nothing bound, the key itself is used as a string
                                    // resource name, after the map lookup has printed its
                                    // missing-key notice.
                                    value = Game.resources().getString(Game.resources().getIdentifier(key, "string", Game.packageName()));
                                }
                            }
                            break;
                        case 3: // .voc
                            // Identity comparison against the speaker and audience bindings picks
                            // first or second person; anything else is described in third person,
                            // which rebinds PERSON.
                            if (object == map.get("SPEAKER")) {
                                value = firstPerson();
                            } else if (object == map.get("AUDIENCE")) {
                                value = secondPerson();
                            } else {
                                value = thirdPerson((Man) object);
                            }
                            break;
                        case 4: // .clanName
                            value = ((Man) object).surname();
                            break;
                        case 5: // .firstName
                            value = ((Man) object).name();
                            break;
                        case 6: // .clan
                            value = clan((Man) object);
                            break;
                        case 7: // .castle
                            value = ((Province) object).getCastleName();
                            break;
                        case 8: // .province
                            value = ((Province) object).getProvinceName();
                            break;
                        // For a province both .dProd and .tProd give its production(); for a man
                        // they read the direct and total production fields.
                        case 9: // .dProd
                            if (object instanceof Province) {
                                value = production(((Province) object).production());
                            } else {
                                value = production(((Man) object).productionDirect);
                            }
                            break;
                        case 10: // .tProd
                            if (object instanceof Province) {
                                value = production(((Province) object).production());
                            } else {
                                value = production(((Man) object).productionTotal);
                            }
                            break;
                        case 11: // .res
                            value = quantity(((Man) object).resource);
                            break;
                        case 12: // .dStr
                            value = quantity(((Actor) object).getStrength());
                            break;
                        case 13: // .tStr
                            value = quantity(((Actor) object).getTotalStrength());
                            break;
                        case 14: // .value
                            value = quantity((Integer) object);
                            break;
                        case 15: // .prod
                            value = production((Integer) object);
                            break;
                        }
                        // The replaced range runs from the key's first character through the token
                        // plus one more character, so the character right after the token is
                        // consumed as well.
                        text.replace(keyIndex, i + formatTokens[k].length() + 1, value);
                    }
                }
            }
        } while (i != Integer.MAX_VALUE);
        // Capitalises the first character of the text and the first character after a period
        // followed by at least one space. A period followed directly by a letter, as in a.b, does
        // not trigger it, because space is cleared after the first character. Nested format calls
        // run this too, so an inserted fragment arrives with its first letter already uppercased.
        boolean period = true;
        boolean space = true;
        for (i = 0; i < text.length(); ++i) {
            final char c = text.charAt(i);
            if (c == '.') {
                period = true;
                continue;
            }
            if (period) {
                if (c == ' ') {
                    space = true;
                    continue;
                }
                if (space) {
                    text.setCharAt(i, Character.toUpperCase(c));
                }
                period = false;
                space = false;
            }
        }
        return text.toString();
    }

    /**
     * Resolves one if / else if / else chain beginning at start and replaces the whole chain with
     * the chosen block, expanded. Only the first true branch's block is expanded, and conditions
     * after it are not evaluated.
     */
    private static void formatIf(final StringBuilder text, final int start) {
        int begin = start;
        // Iterate through if-else-if-else stack:
        // - Search for first case that yields true.
        // - Store its associated block.
        // - Replace entire if-else-if-else structure with its selected block.
        int index = start;
        String value = "";
        int end;
        do {
            // The search results are read at once, before checkIf runs its own searches and
            // overwrites them.
            search(text, index, '(', ')'); // Search for if/else-if condition.
            // value stays the empty literal until a block is picked, which is what keeps later
            // branches from being chosen.
            if (value == ""
                    && checkIf(text.substring(indexOpen + 1, indexClose))) { // If no block selected yet and this block yields true.
                // Searching from index + 1 skips the closing brace that an else-if begins with,
                // which would otherwise unbalance the depth count.
                search(text, index + 1, '{', '}'); // Search for if/else-if block.
                end = indexClose;
                // The body drops the first and last character inside the braces. end is saved
                // before the nested format, since that call can overwrite indexClose.
                value = text.substring(indexOpen + 2, indexClose - 1);
                value = format(new StringBuilder(value)); // Select if/else-if block.
            } else { // If a previous block has been selected or this block yields false.
                search(text, index + 1, '{', '}'); // Search for if/else-if block.
                end = indexClose;
            }

            // An else-if only continues the chain when it starts exactly at the previous block's
            // closing brace, written as } else if(; any other spacing ends the chain.
            index = text.indexOf("} else if(", end);
        } while (index == end);

        // The else block follows the same placement rule and is taken only if no earlier branch
        // was.
        index = text.indexOf("} else {", end);
        if (index == end) { // If else block is subsequent:
            search(text, index + 1, '{', '}'); // Search for else block.
            end = indexClose;
            if (value == "") { // If no block selected yet:
                value = text.substring(indexOpen + 2, indexClose - 1);
                value = format(new StringBuilder(value)); // Select else block.
            }
        }

        // A single space before if( is removed with the chain, so a chain that yields nothing
        // leaves no double space.
        if (begin > 0) {
            if (text.charAt(begin - 1) == ' ') {
                begin -= 1; // Remove any whitespace that preceeded "if(".
            }
        }
        text.replace(begin, end + 1, value);
    }

    /**
     * Evaluates a condition strictly left to right with no precedence: each step finds the
     * earliest operator token from index, tests the operands around it and folds the result into
     * value through pending not, and, or flags. Worked case: A isAlive and not B exists sets value
     * from A, then notes and, then not, then negates B's existence; a false on either side returns
     * false.
     */
    private static boolean checkIf(final String condition) {
        boolean value = false;
        boolean not = false;
        boolean and = false;
        boolean or = false;
        int index = 0;
        final int length = condition.length();
        while (index < length) {
            int tokenIndex = Integer.MAX_VALUE;
            int tokenValue = -1;
            for (int i = 0; i < ifTokens.length; ++i) {
                final int j = condition.indexOf(ifTokens[i], index);
                if (j != -1) {
                    if (j < tokenIndex) {
                        tokenIndex = j;
                        tokenValue = i;
                    }
                }
            }
            // When no token remains, the rest of the text is ignored and the value so far is
            // returned.
            index = tokenIndex;
            if (tokenValue == -1) {
                return value;
            } else if (tokenValue == 0) { // Open:
                // Parsing resumes at the matching close, so tokens inside the group are not seen
                // again at this level.
                search(condition, tokenIndex, '(', ')'); // Find matching close parenthesis.
                index = indexClose;
                value = checkIf(condition.substring(indexOpen + 1, indexClose)) != not; // Assign substring in parenthesis to value, negated by a pending not.
                not = false;
            } else {
                if (tokenValue < 4) {
                    switch (tokenValue) {
                    case 1:
                        not = true;
                        break;
                    case 2:
                        // With value already false, and cannot make it true, so false is returned
                        // at once; or below likewise returns true when value is already true.
                        if (!value) {
                            return false;
                        }
                        and = true; // And:
                        break;
                    case 3:
                        if (value) {
                            return true; // Or:
                        }
                        or = true;
                        break;
                    }
                    // Advances past the token but stops on its trailing space.
                    index += ifTokens[tokenValue].length() - 1;
                } else { // Process boolean token:
                    boolean left = false;
                    // Unary tests read the word just before the token as the operand. A null
                    // operand makes every test false, and exists is true for any non-null object
                    // except an empty list.
                    if (tokenValue < 14) { // Unary:
                        final Object object = objectBackward(condition, tokenIndex);
                        switch (tokenValue) {
                        case 4:
                            left = (object instanceof Group);
                            break;
                        case 5:
                            if (object instanceof ArrayList<?>) {
                                if (((ArrayList<?>) object).isEmpty()) {
                                    left = false;
                                } else {
                                    left = true;
                                }
                            } else {
                                if (object != null) {
                                    left = true;
                                } else {
                                    left = false;
                                }
                            }
                            break;
                        case 6:
                            if (object != null && ((Man) object).isAlive()) {
                                left = true;
                            } else {
                                left = false;
                            }
                            break;
                        case 7:
                            if (object != null && ((Man) object).isEminent()) {
                                left = true;
                            } else {
                                left = false;
                            }
                            break;
                        case 8:
                            if (object != null && ((Man) object).isAugust()) {
                                left = true;
                            } else {
                                left = false;
                            }
                            break;
                        case 9:
                            if (object != null && ((Man) object).isAtTotalWar()) {
                                left = true;
                            } else {
                                left = false;
                            }
                            break;
                        case 10:
                            if (object != null && ((Man) object).isExhausted()) {
                                left = true;
                            } else {
                                left = false;
                            }
                            break;
                        case 11:
                            if (object != null && ((Actor) object).isDefeated()) {
                                left = true;
                            } else {
                                left = false;
                            }
                            break;
                        case 12:
                            left = (object instanceof Woman);
                            break;
                        case 13:
                            if (object != null && ((Man) object).isImportant()) {
                                left = true;
                            } else {
                                left = false;
                            }
                            break;
                        }
                        index += ifTokens[tokenValue].length();
                    } else { // Binary:
                        // has takes the following word as a trait name looked up as a string
                        // resource id, not as a binding; the word ends at the next space or the
                        // end of the condition.
                        if (tokenValue == 14) { // Special: trait
                            final Actor object = (Actor) objectBackward(condition, tokenIndex);
                            index += ifTokens[tokenValue].length();
                            int j = condition.indexOf(' ', index);
                            if (j == -1) {
                                j = condition.length();
                            }
                            if (object != null && object.hasTrait(Game.resources().getIdentifier(condition.substring(index, j), "string", Game.packageName()))) {
                                left = true;
                            } else {
                                left = false;
                            }
                            index = j;
                        } else if (tokenValue == 18 && Character.isLowerCase(condition.charAt(index + ifTokens[tokenValue].length()))) { // Special: string identifier
                            final Man object = (Man) objectBackward(condition, tokenIndex);
                            index += ifTokens[tokenValue].length();
                            int j = condition.indexOf(' ', index);
                            if (j == -1) {
                                j = condition.length();
                            }
                            if (object != null && object.isAtWarWith(Game.resources().getIdentifier(condition.substring(index, j), "string", Game.packageName()))) {
                                left = true;
                            } else {
                                left = false;
                            }
                            index = j;
                        } else { // General: two objects
                            final Object leftObject = objectBackward(condition, tokenIndex);
                            index += ifTokens[tokenValue].length();
                            final Object rightObject = objectForward(condition, index);
                            switch (tokenValue) {
                            // i/i
                            case 15:
                                if (leftObject != null && rightObject != null
                                        && ((Integer) leftObject).intValue() > ((Integer) rightObject).intValue()) {
                                    left = true;
                                } else {
                                    left = false;
                                }
                                break;
                            case 16:
                                if (leftObject != null && rightObject != null
                                        && ((Integer) leftObject).intValue() < ((Integer) rightObject).intValue()) {
                                    left = true;
                                } else {
                                    left = false;
                                }
                                break;
                            case 17:
                                if (leftObject != null && rightObject != null
                                        && leftObject.equals(rightObject)) {
                                    left = true;
                                } else {
                                    left = false;
                                }
                                break;
                            // m/m
                            case 18:
                                if (leftObject != null && rightObject != null
                                        && ((Man) leftObject).isAtWarWith((Man) rightObject)) {
                                    left = true;
                                } else {
                                    left = false;
                                }
                                break;
                            case 19:
                                if (leftObject != null && rightObject != null
                                        && ((Man) leftObject).likes((Man) rightObject)) {
                                    left = true;
                                } else {
                                    left = false;
                                }
                                break;
                            case 20:
                                if (leftObject != null && rightObject != null
                                        && ((Man) leftObject).dislikes((Man) rightObject)) {
                                    left = true;
                                } else {
                                    left = false;
                                }
                                break;
                            case 21:
                                if (leftObject != null && rightObject != null
                                        && ((Man) leftObject).isSuperiorTo((Man) rightObject)) {
                                    left = true;
                                } else {
                                    left = false;
                                }
                                break;
                            // +/m
                            case 22:
                                if (leftObject != null && rightObject != null
                                        && ((Actor) leftObject).isUnder((Man) rightObject)) {
                                    left = true;
                                } else {
                                    left = false;
                                }
                                break;
                            // m/m'
                            case 23:
                                // For isSuccessorOf and isLegitimateHeirOf, the right operand's
                                // field is compared by identity with the left operand.
                                if (leftObject != null && rightObject != null
                                        && ((Man) rightObject).successor == leftObject) {
                                    left = true;
                                } else {
                                    left = false;
                                }
                                break;
                            case 24:
                                if (leftObject != null && rightObject != null
                                        && ((Man) rightObject).successorPresumptive == leftObject) {
                                    left = true;
                                } else {
                                    left = false;
                                }
                                break;
                            }
                        }
                    }
                    // Apply pending not, and, or.
                    if (not) {
                        if (left) {
                            left = false;
                        } else {
                            left = true;
                        }
                    }
                    if (and) {
                        if (!left) {
                            return false;
                        }
                    }
                    if (or) {
                        if (left) {
                            return true;
                        }
                    }
                    // If a pending and or or has not returned early, value already equals the
                    // combined result, so only the flags are cleared.
                    if (and || or) {
                        and = false;
                        or = false;
                    } else {
                        value = left;
                    }
                    not = false;
                }
            }
        }
        return value;
    }

    /**
     * Resolves switch(KEY) { case name { ... } default { ... } } by comparing the selector's
     * integer with each case label looked up as a string resource id, then replaces the whole
     * switch with the chosen block, expanded. The first matching case or default in text order
     * wins and later labels are skipped; if neither applies the switch becomes empty text.
     */
    private static void formatSwitch(final StringBuilder text, final int start) {
        // Iterate through case stack:
        // - Search for matching case.
        // - Store associated block.
        // - Replace entire switch structure with its selected block.
        final int begin = start;
        // The selector is the text between the first ( and ) after start, so it cannot itself
        // contain parentheses.
        int close = text.indexOf(")", start);
        String switchBlock = text.substring(text.indexOf("(", start) + 1, close);
        int key;
        // A .relTo. selector yields a relation resource id, majority yields the most frequent
        // entry of TACTICS, and any other text is a key whose binding must be an Integer.
        if (switchBlock.contains(".relTo.")) {
            key = (Integer) object(switchBlock);
        } else if (switchBlock.contains("majority")) {
            key = getMajority();
        } else {
            key = (Integer) map.get(switchBlock);
        }
        // close becomes the position just past the switch's own closing brace and bounds every
        // label search below.
        search(text, close, '{', '}');
        close = indexClose + 1;
        int index = indexOpen + 1;
        int c;
        int d;
        String value = "";
        do {
            search(text, index, '{', '}');
            c = text.indexOf("case ", index);
            if (c == -1 || c >= close) { // Labels past the switch's closing brace are not its own.
                c = Integer.MAX_VALUE;
            }
            d = text.indexOf("default ", index);
            if (d == -1 || d >= close) {
                d = Integer.MAX_VALUE;
            }
            if (value.length() == 0) {
                if (c < d) {
                    // The label is the text between case and the first space-brace after index, so
                    // a label is one word with a single space before its block.
                    switchBlock = text.substring(text.indexOf("case ", index) + 5, text.indexOf(" {", index));
                    final int caseKey = Game.resources().getIdentifier(switchBlock, "string", Game.packageName());
                    if (key == caseKey) {
                        value = text.substring(indexOpen + 1, indexClose);
                    }
                } else {
                    if (d < Integer.MAX_VALUE) {
                        value = text.substring(indexOpen + 1, indexClose);
                    }
                }
            }
            index = indexClose + 1;
        } while (c != d);

        value = format(new StringBuilder(value));
        text.replace(begin, close, value);
    }

    private static int getMajority() { // Get majority tactic.
        count.clear();
        // TACTICS must be bound to a list of integers.
        final ArrayList<Integer> tactics = (ArrayList<Integer>) map.get("TACTICS");
        final int size = tactics.size();
        int k;
        for (int i = 0; i < size; ++i) {
            k = tactics.get(i);
            if (count.containsKey(k)) {
                count.put(k, count.get(k) + 1);
            } else {
                count.put(k, 1);
            }
        }
        // Ties keep the first key reached in HashMap iteration order because the comparison is
        // strict; an empty list returns 0.
        int value = 0;
        int max = 0;
        for (final int key : count.keySet()) {
            if (count.get(key) > max) {
                value = key;
                max = count.get(key);
            }
        }
        return value;
    }

    /**
     * Turns one operand into a value: an integer literal, or a key with an optional _FIRST/_LAST
     * selector and a dot modifier. The key is the text before the first dot, and the modifier
     * applied is the first branch below whose substring appears anywhere in the text, so the order
     * of the checks decides overlaps.
     */
    private static Object object(final String text) {
        Object object = null;
        try { // Literal?
            object = Integer.parseInt(text);
        } catch (final Exception e) { // Key:
            String textID = text;
            if (text.contains(".")) { // Trim modifier substring.
                textID = text.substring(0, text.indexOf('.'));
            }
            if (textID.contains("_FIRST") || textID.contains("_LAST")) { // Array!
                @SuppressWarnings("unchecked")
                final ArrayList<Object> array = (ArrayList<Object>) map.get(textID.substring(0, textID.lastIndexOf('_')));
                // An empty list gives null, so exists and the null checks in checkIf treat it as
                // absent.
                if (array.isEmpty()) {
                    object = null;
                } else if (textID.contains("_FIRST")) {
                    object = array.get(0);
                } else {
                    object = array.get(array.size() - 1);
                }
            } else {
                object = map.get(textID);
            }
            // Modify.
            if (text.contains(".clan")) { // .clanName
                object = ((Man) object).clanName;
            } else if (text.contains(".res")) { // .res
                // Numeric modifiers pass the field through calc, so KEY.res*2 doubles the
                // resource.
                object = calc(text, ((Man) object).resource);
            } else if (text.contains(".pres")) { // .prestige
                object = calc(text, ((Man) object).prestige);
            } else if (text.contains("Prod") && object instanceof Province) { // *Prod
                object = calc(text, ((Province) object).production());
            } else if (text.contains(".dProd")) { // .dProd
                object = calc(text, ((Man) object).productionDirect);
            } else if (text.contains(".tProd")) { // .tProd
                object = calc(text, ((Man) object).productionTotal);
            } else if (text.contains(".dStr")) { // .dStr
                object = calc(text, ((Actor) object).getStrength());
            } else if (text.contains(".tStr")) { // .tStr
                object = calc(text, ((Actor) object).getTotalStrength());
            } else if (text.contains(".dHorses")) { // .dHorses
                object = calc(text, ((Man) object).horses);
            } else if (text.contains(".tHorses")) { // .tHorses
            } else if (text.contains(".dGuns")) { // .dGuns
                object = calc(text, ((Man) object).guns);
            } else if (text.contains(".tGuns")) { // .tGuns
            } else if (text.contains(".size")) { // .size
                object = calc(text, ((ArrayList<?>) object).size());
            } else if (text.contains(".morale")) { // .morale
                object = calc(text, ((Man) object).getMorale());
            } else if (text.contains(".relTo.") || text.contains(".idWith.")) { // .relTo. || .idWith.
                // The second operand is everything after the last dot, resolved like the first
                // including list ends; an empty or unbound list ends the lookup with null.
                final String sub = text.substring(text.lastIndexOf('.') + 1);
                Object subObject;
                if (sub.contains("_FIRST") || sub.contains("_LAST")) { // Array!
                    final ArrayList<?> array = (ArrayList<?>) map.get(sub.substring(0, sub.lastIndexOf('_')));
                    if (array == null || array.isEmpty()) {
                        System.out.println("Text.object: invalid array reference");
                        return null;
                    }
                    if (sub.contains("_FIRST")) {
                        subObject = array.get(0);
                    } else {
                        subObject = array.get(array.size() - 1);
                    }
                } else {
                    subObject = map.get(sub);
                }
                if (text.contains(".relTo.")) {
                    object = ((Man) object).getRelationTo((Man) subObject);
                } else {
                    object = AI.relation((Actor) object, (Man) subObject);
                }
            } else if (text.contains(".age")) {
                object = calc(text, ((Man) object).age());
            }
        }
        return object;
    }

    /**
     * Reads the operand that ends just before a token, stepping back to the nearest space or open
     * parenthesis. Worked case: in X not isAlive, the not ending at the token is skipped, start
     * moves to the space before it, and the operand read is X.
     */
    private static Object objectBackward(final String text, int start) {
        // Skip a "not" that stands between the object and the token:
        final int notIndex = text.lastIndexOf("not", start);
        if (notIndex != -1 && notIndex + 3 == start) {
            start = notIndex - 1;
        }
        int index = start - 1;
        while (index >= 0 // in string range at main loop:
                && text.charAt(index) != ' ' // and not at a space token:
                && text.charAt(index) != '(') {
            --index; // step back to previous token.
        }
        return object(text.substring(index + 1, start)); // extract & return object following the preceding space or '('.
    }

    /**
     * Reads the operand from start up to the next space or closing parenthesis; the first
     * character is always taken, even if it is one of those.
     */
    private static Object objectForward(final String text, final int start) {
        int end = start + 1;
        while (end < text.length()
                && text.charAt(end) != ' '
                && text.charAt(end) != ')') {
            ++end;
        }
        return object(text.substring(start, end));
    }

    /**
     * Applies the last arithmetic operator found anywhere in the operand text to left. The right
     * side runs from after that operator to the end of the text, or to just past the last space.
     * Worked case: KEY.res/2 with a resource of 7 computes 7 / 2.0 = 3.5, and the compound
     * assignment narrows it back to 3. Without an operator left is returned unchanged.
     */
    private static int calc(final String condition, int left) {
        final int length = condition.length();
        char operation = ' ';
        int end = length;
        int start = 0;
        for (int i = 0; i < length; ++i) {
            final char a = condition.charAt(i);
            if (a == '+' || a == '-' || a == '*' || a == '/' || a == '%') {
                operation = a;
                start = i + 1;
            } else if (a == ' ') {
                end = i + 1;
            }
        }
        if (operation != ' ') {
            // The right side is parsed as a float, so a value like 1.5 is accepted; % first
            // truncates it to an int.
            final float right = Float.parseFloat(condition.substring(start, end));
            switch (operation) {
            case '+':
                left += right;
                break;
            case '-':
                left -= right;
                break;
            case '*':
                left *= right;
                break;
            case '/':
                left /= right;
                break;
            case '%':
                left %= (int) right;
                break;
            }
        }
        return left;
    }
}
