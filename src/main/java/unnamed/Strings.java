/*
 * Holds the German interface and content text as arrays looked up by position, together with a
 * small placeholder formatter. Several tables share an ordering: the four zodiac-based arrays each
 * run from Wassermann to Steinbock, and dstModeLabels follows the dstMode numbers of MoonCalendar.
 * Each entry of timeZoneData is split into name, minutes and mode by TimeZoneEntry. Templates
 * containing {n} are filled by format, which swaps each top-level brace group for
 * params[n].toString() and drops any group it cannot resolve.
 */
package unnamed;

public final class Strings {
    /**
     * Entries are read by index, so new labels belong at the end to keep the existing positions
     * stable.
     */
    public static final String[] menuLabels = {
            "Ende", "Morgen", "Gestern", "Einstellen", "Zurück", "Lizenz", "Aktivierung", "Aktivieren"
    };

    public static final String[] settingLabels = {
            "Zeitzone", "Sommerzeit", "Abbilden"
    };

    /**
     * Indices 2 and 3 pair a running and an expired trial, and indices 4 and 5 a running and an
     * ended license, so the caller picks one of each pair by comparing against the end time.
     */
    public static final String[] licenseLabels = {
            "Lizenz", "Lizenznummer:", "Die Probezeit läuft ab:", "Die Probezeit ist abgelaufen:",
            "Die Lizenz endet:", "Die Lizenz endete:"
    };

    public static final String[] activationLabels = {
            "Aktivierung", "Aktivierungsschlüssel:"
    };

    public static final String[] tipCategories = {
            "Tipp des Tages", "Körperteile", "Körperpflege", "Haushalt", "Garten",
            "Chakra", "Farben", "Steine", "Essenzen"
    };

    /**
     * Has six entries, the last of which merges the final four categories of tipCategories into
     * one label; indices 0 to 4 match tipCategories, but index 5 does not.
     */
    public static final String[] tipCategoriesShort = {
            "Tipp des Tages", "Körperteile", "Körperpflege", "Haushalt", "Garten",
            "Chakra, Farben, Steine, Essenzen"
    };

    /**
     * Starts on Monday, while Calendar.DAY_OF_WEEK runs from Sunday=1 to Saturday=7; (dow + 5) % 7
     * maps Sunday 1 to 6 "So", Monday 2 to 0 "Mo" and Saturday 7 to 5 "Sa".
     */
    public static final String[] weekdayAbbreviations = {
            "Mo", "Di", "Mi", "Do", "Fr", "Sa", "So"
    };

    /**
     * Twelve accusative forms with their article; index i names the same sign as index i in
     * zodiacSignsEntered, zodiacDative and bodyPartsBySign.
     */
    public static final String[] zodiacAccusative = {
            "den Wassermann", "die Fische", "den Widder", "den Stier", "die Zwillinge",
            "den Krebs", "den Löwen", "die Jungfrau", "die Waage", "den Skorpion",
            "den Schützen", "den Steinbock"
    };

    /**
     * Holds the same twelve strings as zodiacAccusative, entry for entry.
     */
    public static final String[] zodiacSignsEntered = {
            "den Wassermann", "die Fische", "den Widder", "den Stier", "die Zwillinge",
            "den Krebs", "den Löwen", "die Jungfrau", "die Waage", "den Skorpion",
            "den Schützen", "den Steinbock"
    };

    /**
     * The four principal phases sit at the even indices 0, 2, 4 and 6, with empty strings in
     * between, so an odd index formats to "". For example, format(moonPhaseTexts[4], {"A"}) gives
     * "Vollmond tritt ein am A Uhr.".
     */
    public static final String[] moonPhaseTexts = {
            "Der Neumond tritt ein am {0} Uhr.", "",
            "Der um ein Viertel zunehmende Mond tritt ein am {0} Uhr.", "",
            "Vollmond tritt ein am {0} Uhr.", "",
            "Der um ein Viertel abnehmende Mond tritt ein am {0} Uhr."
    };

    /**
     * Dative forms: the feminine and plural signs carry their article, and the masculine ones have
     * none.
     */
    public static final String[] zodiacDative = {
            "Wassermann", "den Fischen", "Widder", "Stier", "den Zwillingen",
            "Krebs", "Löwen", "der Jungfrau", "der Waage", "Skorpion",
            "Schützen", "Steinbock"
    };

    /**
     * Uses the same sign order as the zodiac arrays; entries 4 and 6 already begin with the sign
     * and a verb, so they read as whole clauses.
     */
    public static final String[] bodyPartsBySign = {
            "die Gelenke und Beine vom Knie bis zum Knöchel",
            "die Füße, Fußsohlen, Zehen, Finger und Fingerknöchel",
            "die Haare, Kopfhaut, das Gehirn, die Augen, die oberen Atemwege, Nase, den Oberkiefer und die Zähne des Oberkiefers",
            "Hals, Schilddrüse, Nacken, Rachen, Mandeln, Unterkiefer, Zähne des Unterkiefers und Ohren",
            "den Zwillingen beeinflusst Schultern, Arme, Hände, den oberen Teil der Lunge, Thymusdrüse",
            "das Lymphsystem, die Brüste und weiblichen Organe, den unteren Teil der Lunge, Speiseröhre, Magen, Leber, Galle, Bauchspeicheldrüse, Zwerchfell und Gelenkknorpel",
            "Löwen beeinflusst Herz, Aorta, Koronargefäße, Blutkreislauf, Wirbelsäule, Rückenmark, Bauchspeicheldrüse und Zwerchfell",
            "Bauchspeicheldrüse, Milz, Dünn- und Dickdarm, Stoffwechsel und motorische Nerven",
            "Nieren, Nebennieren, Harnblase, Gebärmutter, Hüfte, Lendenbereich der Wirbelsäule und Haut",
            "Harnblase, Harnwege, Geschlechtsorgane und Prostata",
            "Hüfte, Hüftgelenke, Oberschenkel, Oberschenkelknochen und –adern",
            "Knochen, Knie, Zähne und Haut"
    };

    /**
     * Each entry ends with a space so that several of them can be joined straight into one
     * paragraph.
     */
    public static final String[] careAndHouseholdTips = {
            "Haare schneiden. ", "Lassen Sie sich die Haare machen, sie bleiben länger in Form. ",
            "Die Haare nicht schneiden und, wenn möglich, auch nicht waschen. Es können sich Schuppen bilden. ",
            "Geeignete Zeit für Hautreinigung und entspannende und entgiftende Massagen. ",
            "Geeignete Zeit für die Anwendung regenerierender Gesichtscremes und für regenerierende und stärkende Massagen. ",
            "Der Tag ist für ein Bad, Haut- und Nagelpflege geeignet (die Nägel brechen weniger). ",
            "Der Tag ist für ein Bad, Depilation, Hautpflege, Nagelschneiden (brechen weniger) geeignet. ",
            "Pflanzen gießen. ", "Lüften. ", "Auch die Bettdecke lüften. ", "Nur kurz lüften. ",
            "Gut für Wäschewaschen und Fleckenentfernen. ", "Geeignete Zeit zum Fensterputzen und Glasreinigen. ",
            "Wir malen und lackieren (die Farben trocknen gut). ", "Ungeeignete Zeit für Malerarbeiten. "
    };

    /**
     * The two entries are identical, so either index gives the same header.
     */
    public static final String[] chakraHeaders = {
            "Diese Chakra", "Diese Chakra"
    };

    public static final String[] chakraNames = {
            "erstes Chakra (Mūlādhāra)", "zweites Chakra (Svādhisthāna)",
            "drittes Chakra (Manipūra)", "viertes Chakra (Anāhata)",
            "fünftes Chakra (Viśuddha)", "sechstes Chakra (Ājñā)",
            "siebtes Chakra (Sahasrāra)"
    };

    /**
     * Has eight colours against the seven chakraNames, so an index that is valid here can run past
     * chakraNames.
     */
    public static final String[] chakraColors = {
            "rot", "orange", "gelb", "grün", "hellblau", "indigoblau", "violett", "weiß"
    };

    public static final String[] gemstones = {
            "Achat", "Hämatit", "Roter Jaspis", "Granat", "Rote Koralle", "Rubin",
            "Karneol", "Mondstein", "Tigerauge", "Bernstein", "Topas", "Citrin",
            "Rosenquarz", "Turmalin", "Kalzit", "Smaragd", "Jadeit", "Aquamarin",
            "Türkis", "Chalcedon", "Lapislazuli", "Saphir", "Sodalit", "Amethyst", "Kristall"
    };

    public static final String[] essentialOils = {
            "Zeder", "Nelke", "Ylang Ylang", "Sandelholz", "Lavendel", "Rosmarin",
            "Bergamotte", "Rose", "Salbei", "Eukalyptus", "Pfefferminze", "Jasmin",
            "Weihrauch", "Lotos"
    };

    /**
     * Four day types; any index outside 0 to 3 throws ArrayIndexOutOfBoundsException.
     */
    public static final String[] plantDayTypes = {
            "Tag der Frucht", "Tag der Wurzel", "Tag der Blüte", "Tag des Blattes"
    };

    /**
     * Each suffix starts with a space or a comma and ends with a full stop, so it is appended to a
     * sentence that still lacks its closing punctuation.
     */
    public static final String[] moonPhaseSuffixes = {
            " mit zunehmender Kraft.", " mit abnehmender Kraft.",
            ", Übergang zwischen zunehmender und abnehmender Kraft."
    };

    /**
     * Has twelve rows, with row 0 an empty array, so a loop over index 0 runs zero times instead
     * of throwing; rows 1 to 11 hold between one and six activities each.
     */
    public static final String[][] gardenActivitiesByMoonDay = {
            new String[0],
            {
                    "Rasen mähen", "Blumen düngen", "Blattgemüse säen und pflanzen",
                    "Kartoffeln setzen"
            },
            {
                    "Säen und Pflanzen aller Sorten, die zum sofortigen Verbrauch bestimmt sind",
                    "Gemüse und Obst düngen vom Frühling bis zum Herbst",
                    "Veredlung der Obstbäume, Schneiden der Obstbäume und Büsche",
                    "Obst ernten und einwecken"
            },
            {
                    "Bäume, Büsche und zur Lagerung bestimmtes Wurzelgemüse säen und pflanzen",
                    "Wurzelgemüse konservieren und einlagern", "Kompost oder Dunghaufen ansetzen"
            },
            {
                    "Blumen und Rankenpflanzen pflanzen und säen"
            },
            {
                    "Rasen mähen", "Blumen düngen", "Blattgemüse säen und pflanzen"
            },
            {
                    "Rasen säen", "Pflanzen säen und pflanzen, die keinen großen Wasserbedarf haben",
                    "Bäume, Büsche und Gemüse pflanzen, die leicht verderben",
                    "Obstbaumveredlung im Frühjahr", "Schneiden von Obstbäumen und Büschen",
                    "Winterschnitt"
            },
            {
                    "Alle Arbeiten, die mit Pflanzen und Säen zusammenhängen",
                    "Alle Arten von Düngearbeiten", "Kompost oder Dunghaufen ansetzen",
                    "Dung ausfahren"
            },
            {
                    "Blumen und Kräuter mit heilenden Blüten säen und pflanzen"
            },
            {
                    "Rasen mähen", "Blumen düngen", "Alle Arten Heilkräuter säen, pflanzen und auch ernten und trocknen",
                    "Blattgemüse säen und pflanzen"
            },
            {
                    "Alle Früchte und rankenden Gemüsearten säen und pflanzen",
                    "Schneiden der Obstbäume und Büsche im Frühling",
                    "Gemüse und Obst im Frühling düngen"
            },
            {
                    "Wurzel- und Wintergemüse säen und pflanzen", "Pflanzen schneiden",
                    "Unkraut jäten", "Wurzelgemüse konservieren und einlagern"
            }
    };

    public static final String[] activationMessages = {
            "Diese Funktion ist in der Probeversion nicht erlaubt.",
            "Die Aktivierung des Produkts verlief erfolgreich."
    };

    /**
     * Index 0 means no data for the day, 1 an expired license, 2 an expired trial and 3 an invalid
     * activation key.
     */
    public static final String[] licenseErrorMessages = {
            "Für diesen Tag wurden keine Angaben gefunden.",
            "Die Lizenzzeit ist abgelaufen. Die Lizenz für den nächsten Zeitraum erhalten Sie auf http://www.vendor.example/Mobile/.",
            "Die Gültigkeit der Probeversion ist abgelaufen. Aktivieren Sie auf http://www.vendor.example/Mobile/.",
            "Der Aktivierungsschlüssel ist ungültig."
    };

    /**
     * {0} is filled by format; with null params the placeholder becomes "", so "Yoga-Fastentag.
     * {0}" gives "Yoga-Fastentag. " with a trailing space.
     */
    public static final String[] fastingTips = {
            "Während des Tages leichte Speise essen oder fasten. {0}", "Yoga-Fastentag. {0}"
    };

    /**
     * Index i labels dstMode i, as interpreted in MoonCalendar.getDstOffset: 0 adds nothing, 1
     * adds a fixed hour and 2 follows the March/October rule.
     */
    public static final String[] dstModeLabels = {"Ausgeschaltet", "Eingeschaltet", "Automatisch"};

    // Each entry: "name;offset in minutes;DST mode"
    public static final String[] timeZoneData = {
            "Albanien;60;2", "Belgien;60;2", "Bosnien und Herzegowina;60;2", "Bulgarien;120;2",
            "Dänemark;60;2", "Deutschland;60;2", "Estland;120;2", "Finnland;120;2",
            "Frankreich;60;2", "Griechenland;120;2", "Großbritannien;0;2", "Irland;0;2",
            "Island;0;0", "Italien;60;2", "Kroatien;60;2", "Lettland;120;2",
            "Lichtenstein;60;2", "Litauen;120;2", "Luxemburg;60;2", "Makedonien;60;2",
            "Malta;60;2", "Moldawien;120;2", "Monaco;60;2", "Niederlande;60;2",
            "Norwegen;60;2", "Österreich;60;2", "Polen;60;2", "Portugal;0;2",
            "Rumänien;120;2", "Schweden;60;2", "Schweiz;60;2", "Serbien und Montenegro;60;2",
            "Slowakei;60;2", "Slowenien;60;2", "Spanien;60;2", "Tschechische Republik;60;2",
            "Türkei;120;2", "Ukraine;120;2", "Ungarn;60;2", "Zypern;120;2",
            "GMT-12;-720;0", "GMT-11;-660;0", "GMT-10;-600;0", "GMT-9:30;-570;0",
            "GMT-9;-540;0", "GMT-8:30;-510;0", "GMT-8;-480;0", "GMT-7;-420;0",
            "GMT-6;-360;0", "GMT-5;-300;0", "GMT-4;-240;0", "GMT-3:30;-210;0",
            "GMT-3;-180;0", "GMT-2;-120;0", "GMT-1;-60;0", "GMT;0;0",
            "GMT+1;60;0", "GMT+2;120;0", "GMT+3;180;0", "GMT+3:30;210;0",
            "GMT+4;240;0", "GMT+4:30;270;0", "GMT+5;300;0", "GMT+5:30;330;0",
            "GMT+6;360;0", "GMT+6:30;390;0", "GMT+7;420;0", "GMT+8;480;0",
            "GMT+9;540;0", "GMT+9:30;570;0", "GMT+10;600;0", "GMT+10:30;630;0",
            "GMT+11;660;0", "GMT+11:30;690;0", "GMT+12;720;0"
    };

    /**
     * Copies literal text and replaces each brace group opened at depth 1; for example, "a{1}b"
     * with {"x","y"} gives "a", then "y", then "b", so "ayb".
     */
    public static final String format(String tpl, Object[] params) {
        StringBuffer buf = new StringBuffer();
        // A null template gives "" before any scanning.
        if (tpl == null) return "";

        // depth counts the braces that are open; only the transitions into and out of depth 1 mark
        // a placeholder, so inner braces stay part of the token.
        int depth = 0;
        int argStart = -1;
        int pos = 0;
        int len = tpl.length();

        for (int i = 0; i < len; i++) {
            if (tpl.charAt(i) == '{') {
                depth++;
                // The literal text before the brace is flushed, and pos is parked on the brace
                // until the matching '}' moves it past.
                if (depth == 1) {
                    argStart = i;
                    buf.append(tpl.substring(pos, i));
                    pos = i;
                }
            }
            if (tpl.charAt(i) == '}') {
                if (depth == 1) {
                    // For "{{0}}" the token is "{0}", which fails parseInt and so contributes "".
                    buf.append(formatArgument(tpl.substring(argStart + 1, i), params));
                    argStart = -1;
                    pos = i + 1;
                }
                // A '}' with no open brace drives depth below zero, so a later '{' never reaches
                // 1; "}{0}" is therefore copied unchanged.
                depth--;
            }
        }

        // An unclosed placeholder uses the rest of the template as its token, so "a{0" with {"x"}
        // gives "ax".
        if (depth > 0) {
            buf.append(formatArgument(tpl.substring(argStart + 1), params));
        } else {
            // Copies the literal text after the last closing brace.
            buf.append(tpl.substring(pos));
        }
        return buf.toString();
    }

    /**
     * Returns "" for a non-numeric token, a negative or too-large index, null params or a null
     * entry, so a bad placeholder simply disappears.
     */
    private static String formatArgument(String token, Object[] params) {
        try {
            int idx = Integer.parseInt(token);
            if (params == null || idx < 0 || idx >= params.length || params[idx] == null) {
                return "";
            }
            return params[idx].toString();
        } catch (NumberFormatException e) {
            return "";
        }
    }
}
