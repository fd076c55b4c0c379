package com.ei.containers;

import com.ei.EIApplication;
import com.ei.containers.common.Container;
import com.ei.containers.common.Formatter;
import com.ei.containers.common.Parser;
import com.ei.containers.date.formatter.ClassicWSDateFormatter;
import com.ei.containers.date.formatter.LiteralDayMonthDateFormatter;
import com.ei.containers.date.formatter.LiteralFullDateFormatter;
import com.ei.containers.date.formatter.LiteralMonthShortYearDateFormatter;
import com.ei.containers.date.formatter.LiteralMonthYearDateFormatter;
import com.ei.containers.date.formatter.LiteralWithTodayYesterdayFullDateFormatter;
import com.ei.containers.date.formatter.NumericalHourMinuteSecondTimeFormatter;
import com.ei.containers.date.formatter.NumericalHourMinuteTimeFormatter;
import com.ei.containers.date.formatter.NumericalMonthYearDateFormatter;
import com.ei.containers.date.formatter.NumericalSeparatedDayMonthDateFormatter;
import com.ei.containers.date.formatter.NumericalSeparatedDayMonthYearDateFormatter;
import com.ei.containers.date.formatter.NumericalSeparatedHourMinuteTimeFormatter;
import com.ei.containers.date.formatter.NumericalSeparatedMonthShortYearDateFormatter;
import com.ei.containers.date.formatter.NumericalSeparatedMonthYearDateFormatter;
import com.ei.containers.date.formatter.NumericalYearDateFormatter;
import com.ei.containers.date.formatter.ShortWSDateFormatter;
import com.ei.containers.date.parser.DDMMYYYYHHmmssParser;
import com.ei.containers.date.parser.HHmmParser;
import com.ei.containers.date.parser.HHmmssParser;
import com.ei.containers.date.parser.YYYYMMDDHHmmssParser;
import com.ei.containers.date.parser.YYYYMMDDParser;
import com.ei.containers.date.parser.YYYYMMDDSeparatorParser;
import com.ei.containers.date.parser.YYYYMMDDTHHmmssParser;
import com.ei.containers.date.parser.YYYYMMParser;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Conteneur d'une date, avec ses parsers et ses formateurs
 */
public class Date extends Container implements Serializable {
    /**
     * Can be null only through the java.util.Date constructor; format and toString then return
     * null.
     */
    private java.util.Date date = null;
    /**
     * Parsers are shared by every instance, so changing the list affects date parsing across the
     * whole app.
     */
    private static ArrayList<Parser> parsers = new ArrayList<Parser>();
    /**
     * Copy of parsers taken by saveParsers.
     */
    private static ArrayList<Parser> backupParsers = new ArrayList<Parser>();

    /**
     * Read at format time by LITERAL_WITH_TODAY_YESTERDAY_FULL_DATE_FORMATTER; null for the
     * current day.
     */
    private static java.util.Date today;
    /**
     * HHmm
     */
    private final static Parser HHmmParser = new HHmmParser();

    /**
     * HHmmss
     */
    private final static Parser HHmmssParser = new HHmmssParser();

    /**
     * YYYYMMDD
     */
    private final static Parser YYYYMMDDParser = new YYYYMMDDParser();

    /**
     * YYYY-MM-DD
     */
    private final static Parser YYYYMMDDSeparatorParser = new YYYYMMDDSeparatorParser();

    /**
     * YYYY-MM-DD HH:mm:ss
     */
    private final static Parser YYYYMMDDHHmmssParser = new YYYYMMDDHHmmssParser();

    /**
     * YYYY-MM-DDTHH:mm:ss
     */
    private final static Parser YYYYMMDDTHHmmssParser = new YYYYMMDDTHHmmssParser();

    /**
     * DD-MM-YYYY HH:mm:ss
     */
    private final static Parser DDMMYYYYHHmmssParser = new DDMMYYYYHHmmssParser();

    /**
     * YYYY-MM
     */
    private final static Parser YYYYMMParser = new YYYYMMParser();


    // chargement des parsers disponible statiquement
    static
    {
        // Attention a l'ordre de ces appels qui definit ceux applique par priorite
        parsers.add(YYYYMMParser);
        // parse() returns the first match, so a parser placed earlier wins when several accept the
        // same string.
        parsers.add(HHmmParser);
        parsers.add(HHmmssParser);
        parsers.add(YYYYMMDDParser);
        parsers.add(YYYYMMDDSeparatorParser);
        parsers.add(YYYYMMDDHHmmssParser);
        parsers.add(YYYYMMDDTHHmmssParser);
        parsers.add(DDMMYYYYHHmmssParser);
    }

    /**
     * Instantiate a container with the current date by default.
     */
    public Date() {
        this.date = new java.util.Date();
    }

    /**
     * Instantiate a container with given time in milliseconds.
     */
    public Date(final long time) {
        this.date = new java.util.Date(time);
    }

    /**
     * Instantiate a container with given date.
     */
    public Date(final java.util.Calendar date) {
        // Keeps only the instant; the Calendar's time zone is dropped.
        this.date = date.getTime();
    }

    /**
     * Instantiate a container with given date.
     */
    public Date(final java.util.Date date) {
        this.date = date;
    }

    /**
     * Return the date of the beginning of the month.
     */
    public static java.util.Date beginMonth() {
        final Calendar cal = Calendar.getInstance();
        // Keeps the current time of day and only moves the day to the 1st of the month.
        cal.set(Calendar.DATE, Calendar.getInstance().getActualMinimum(Calendar.DATE));

        return cal.getTime();
    }

    /**
     * Return the date of the beginning of the year.
     */
    public static java.util.Date beginYear() {
        final Calendar cal = Calendar.getInstance();
        // Keeps the current time of day and only moves the day to January 1st.
        cal.set(Calendar.DAY_OF_YEAR, Calendar.getInstance().getActualMinimum(Calendar.DAY_OF_YEAR));

        return cal.getTime();
    }

    public static java.util.Date last31Days() {
        final Calendar cal = Calendar.getInstance();
        // Exactly 31 days before now, time of day kept; from 15 March this gives 12 February.
        cal.add(Calendar.DAY_OF_MONTH, -31);

        return cal.getTime();
    }

    public static java.util.Date last3Months() {
        final Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MONTH, -3);
        // Moves back three months and then to the 1st; from 15 May this gives 1 February, time of
        // day kept.
        cal.set(Calendar.DATE, Calendar.getInstance().getActualMinimum(Calendar.DATE));

        return cal.getTime();
    }

    public static java.util.Date last6Months() {
        final Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MONTH, -6);
        cal.set(Calendar.DATE, Calendar.getInstance().getActualMinimum(Calendar.DATE));

        return cal.getTime();
    }

    public static java.util.Date last12Months() {
        final Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MONTH, -12);
        cal.set(Calendar.DATE, Calendar.getInstance().getActualMinimum(Calendar.DATE));

        return cal.getTime();
    }

    public java.util.Date getDate() {
        return this.date;
    }

    public long getTimeInMillis() {
        return this.date.getTime();
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Subclasses are never equal to a plain Date, even for the same instant.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final Date other = (Date) obj;
        if (this.date == null) {
            if (other.getDate() != null) {
                return false;
            }
        }
        else if (!this.date.equals(other.getDate())) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return this.date == null ? 0 : this.date.hashCode();
    }

    /**
     * Sets the day the today/yesterday formatter takes as today; null for the current day.
     */
    public static void setToday(final java.util.Date today) {
        Date.today = today;
    }

    public static java.util.Date getToday() {
        return Date.today;
    }
    /** Formateurs */

    // format classique de date web service, ex: dd-MM-yyyy - 00:00:00
    public final static Formatter CLASSIC_WS_DATE_FORMATTER = new ClassicWSDateFormatter();
    // format short de date web service, ex: dd/MM/yyyy
    public final static Formatter SHORT_WS_DATE_FORMATTER = new ShortWSDateFormatter();
    // format litteral de date (full), ex: Jour 01 Mois 1970
    public final static Formatter LITERAL_FULL_DATE_FORMATTER = new LiteralFullDateFormatter();
    // format litteral de date (full) avec gestion de l'aujourd'hui / hier, ex: Aujourd'hui, Hier ou Jour 01 Mois 1970
    public final static Formatter LITERAL_WITH_TODAY_YESTERDAY_FULL_DATE_FORMATTER = new LiteralWithTodayYesterdayFullDateFormatter(Date.today);
    // format litteral de date , ex : Mois 1970
    public final static Formatter LITERAL_MONTH_YEAR_DATE_FORMATTER = new LiteralMonthYearDateFormatter();
    // format litteral de date (short on year), ex: Mois 1970 -> Mois 70
    public final static Formatter LITERAL_MONTH_SHORT_YEAR_DATE_FORMATTER = new LiteralMonthShortYearDateFormatter();
    // format litteral de date, ex: 27 Mars
    public final static Formatter LITERAL_DAY_MONTH_DATE_FORMATTER = new LiteralDayMonthDateFormatter();
    // format numeric de date, ex: 27/07/1976
    public final static Formatter NUMERICAL_SEPARATED_DAY_MONTH_YEAR_DATE_FORMATTER = new NumericalSeparatedDayMonthYearDateFormatter();
    // format numeric de date le plus couramment utilisé en france, ex: 27/07
    public final static Formatter NUMERICAL_SEPARATED_DAY_MONTH_DATE_FORMATTER = new NumericalSeparatedDayMonthDateFormatter();
    // format numerical de date, ex : 07/1970
    public final static Formatter NUMERICAL_SEPARATED_MONTH_YEAR_DATE_FORMATTER = new NumericalSeparatedMonthYearDateFormatter();
    // format numerical de date (short on year), ex: 07/1970 -> 07/70
    public final static Formatter NUMERICAL_SEPARATED_MONTH_SHORT_YEAR_DATE_FORMATTER = new NumericalSeparatedMonthShortYearDateFormatter();
    // format numerical de date, ex : 07/1970
    public final static Formatter NUMERICAL_MONTH_YEAR_DATE_FORMATTER = new NumericalMonthYearDateFormatter();
    // format numerical de date (Année seule)
    public final static Formatter NUMERICAL_YEAR_DATE_FORMATTER = new NumericalYearDateFormatter();
    // format numerical de time de la forme hms (hour minute second) sans separateur ex: 12h56m23
    public final static Formatter NUMERICAL_HOUR_MINUTE_SECOND_TIME_FORMATTER = new NumericalHourMinuteSecondTimeFormatter();
    // format numerical de time de la forme hms (hour minute second) sans separateur ex: 12h56
    public final static Formatter NUMERICAL_HOUR_MINUTE_TIME_FORMATTER = new NumericalHourMinuteTimeFormatter();
    // format numerical de time de la forme de base avec separateur ex: 12:56
    public final static Formatter NUMERICAL_SEPARATED_HOUR_MINUTE_TIME_FORMATTER = new NumericalSeparatedHourMinuteTimeFormatter();

    /**
     * Fonction appelé lors d'un toString, utiliser format()
     */
    @Deprecated
    public String toString(final String pattern) {
        if (this.date != null) {
            // A new SimpleDateFormat is made on each call because the class is not thread-safe.
            final SimpleDateFormat sdf = new SimpleDateFormat(pattern, EIApplication.getLocale());
            return sdf.format(this.date);
        }
        else {
            return null;
        }
    }


    /**
     * Sauvegarde la liste de parser courante
     */
    private static void saveParsers() {
        // A copy, so the in-place changes made later by add and clear leave the backup as it was.
        backupParsers = new ArrayList<Parser>(parsers);
    }

    /**
     * Restaure la liste de parser sauvegardée
     */
    public static void restoreParsers() {
        parsers = backupParsers;
    }

    /**
     * Active un parser
     * Ajout le parser passé en parametre en tete de liste. Si un parser de la même classe est déjà présent, rien
     * n'est ajouté
     */
    public static void addParser(final Parser theParser) {

        // The list version and setParser put their own backup back after calling this one.
        saveParsers();
        // si dans la liste, on ne l'ajoute pas
        for (final Parser parser : parsers) {
            // Duplicates are judged by class, so a second instance of a class already in the list
            // is dropped.
            if (parser.getClass().equals(theParser.getClass())) {
                return;
            }
        }
        // sinon on l'ajoute
        parsers.add(0, theParser);
    }

    /**
     * Active une liste de parser, ajoutée en tête de liste
     */
    public static void addParser(final ArrayList<Parser> theParsers) {
        saveParsers();
        final ArrayList<Parser> backup = backupParsers;
        if (theParsers != null) {
            // a le premier ajout en position 0, on parcourt la liste a l'envers pour avoir ceux de la liste en tête et
            // dans l'ordre
            for (int i = theParsers.size() - 1; i >= 0; i--) {
                // Adding in reverse at index 0 keeps the given order: [A, B] ends up as A, B, then
                // the old parsers.
                addParser(theParsers.get(i));
            }
        }
        backupParsers = backup;
    }

    /**
     * Initialise la liste des parser a utiliser avec une nouveau parser
     */
    public static void setParser(final Parser theParser) {
        saveParsers();
        final ArrayList<Parser> backup = backupParsers;
        parsers.clear();
        addParser(theParser);
        backupParsers = backup;
    }

    /**
     * Initialise la liste des parser a utiliser avec une nouvelle liste de parser
     */
    public static void setParsers(final ArrayList<Parser> theParsers) {
        saveParsers();
        if (theParsers != null) {
            // The caller's list is used directly, so later changes the caller makes to it change
            // parsing; a null list leaves the current one in place.
            parsers = theParsers;
        }
    }

    /**
     * Appel le parser d'une date avec une chaine spécifique
     */
    public static Date parse(final String dateString) {
        for (final Parser parser : parsers) {
            final Container container = parser.parse(dateString);
            // The instanceof check also rejects null, so the null test adds nothing; non-Date
            // results are skipped.
            if (container != null && container instanceof Date) {
                return (Date) container;
            }

        }
        // null when no parser accepts the string.
        return null;
    }

    /**
     * Parse une date avec un format donné (Attention à la locale)
     */
    public static Date parse(final String dateString, final String pattern) {
        final Date d = new Date();
        final SimpleDateFormat sdf = new SimpleDateFormat(pattern, EIApplication.getLocale());
        try {
            // sdf.parse accepts a valid prefix and ignores anything after it; on failure the
            // method returns null, not the current date.
            d.date = sdf.parse(dateString);
            return d;
        }
        catch (final ParseException e) {
            return null;
        }

    }

    /**
     * Format d'une date en utilisant un format
     */
    public String format(final String pattern) {
        if (this.date != null) {
            final SimpleDateFormat sdf = new SimpleDateFormat(pattern, EIApplication.getLocale());
            return sdf.format(this.date);
        }
        else {
            return null;
        }

    }

    /**
     * Permet d'appeler le formatter avec la bonne timezone
     */
    public String format(final String pattern, final java.util.TimeZone timeZone) {
        if (this.date != null) {
            final SimpleDateFormat sdf = new SimpleDateFormat(pattern, EIApplication.getLocale());
            // The time zone affects only how the output text is written; the stored instant is not
            // changed.
            sdf.setTimeZone(timeZone);
            return sdf.format(this.date);
        }
        else {
            return null;
        }
    }

    public String formatUTC(final String pattern) {
        return format(pattern, TimeZone.getTimeZone("UTC"));
    }



    /**
     * Appel le formater avec une chaine spécifique
     */
    public java.lang.String formatWithTimeZone(final Formatter theFormatter,
            final java.lang.String... rootDoms) {
        return formatWithTimeZone(null, theFormatter, rootDoms);
    }

    public java.lang.String formatWithTimeZone(final java.util.TimeZone timeZone,
            final Formatter theFormatter,
            final java.lang.String... rootDoms) {
        // The stored instant is shifted by the zone offset before formatting; a null zone means
        // the device default.
        return theFormatter.format(fromUTCToTimeZone(timeZone), rootDoms);
    }

    public java.lang.String formatWithTimeZone(final Formatter theFormatter) {
        return formatWithTimeZone(null, theFormatter, (java.lang.String[]) null);
    }

    public java.lang.String formatWithTimeZone(final java.util.TimeZone timeZone,
            final Formatter theFormatter) {
        return formatWithTimeZone(timeZone, theFormatter, (java.lang.String[]) null);
    }

    public String getFullDate() {
        return LITERAL_FULL_DATE_FORMATTER.format(this, (java.lang.String[]) null);
    }

    /**
     * Retourne vrai si deux date sont dans la même journée
     */
    public static boolean areDatesTheSameDay(final Date date1, final Date date2) {
        if (date1 == null || date2 == null) {
            return false;
        }

        // Both dates are compared in the device's default time zone.
        final Calendar cal1 = Calendar.getInstance();
        final Calendar cal2 = Calendar.getInstance();
        cal1.setTime(date1.getDate());
        cal2.setTime(date2.getDate());
        if (cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR)) {
            return true;
        }

        return false;
    }

    /**
     * Retourne le séparateur utilisé dans la locale actuelle
     */
    public static String getDateSeparator() {
        // The default pattern follows the device locale; the first character that is not a word
        // character is taken as the separator.
        final SimpleDateFormat lFormater = new SimpleDateFormat();
        final String pattern = lFormater.toPattern();
        final Pattern pat = Pattern.compile("[^\\w]"); // [^\w] <= caractere qui n'est pas un caractere de texte
        final Matcher mat = pat.matcher(pattern);

        if (mat.find()) {
            return mat.group(0);
        }
        else {
            // Used when the pattern has no separator character.
            return "/"; // separateur francais par defaut
        }
    }


    /**
     * Renvoi la date courante avec le même timestamp, mais ajoute le décalage entre l'heure UTC et l'heure locale pour
     * être au bon jour/heure
     */
    public Date fromUTCToTimeZone(final TimeZone lTimeZone) {
        final TimeZone lCurrTimeZone;
        if (lTimeZone == null) {
            lCurrTimeZone = TimeZone.getDefault();
        }
        else {
            lCurrTimeZone = lTimeZone;
        }
        final Calendar lClone = Calendar.getInstance();
        lClone.setTime(getDate());
        // Adds the offset that is in force at this instant, daylight saving included: UTC+2 adds
        // 7200 seconds, so 10:00 becomes 12:00.
        lClone.add(Calendar.SECOND, lCurrTimeZone.getOffset(getDate().getTime()) / 1000);

        // Returns a new Date, so the original is not changed.
        return new Date(lClone.getTime());
    }

    /**
     * Renvoi la date courante avec le même timestamp, mais ajoute le décalage entre l'heure UTC et l'heure locale pour
     * être au bon jour/heure
     */
    public Date fromUTCToTimeZone() {
        return fromUTCToTimeZone(null);
    }

}
