/*
 * Turns text marked up with bracket tags into plain text plus styling spans. The constructor runs
 * the whole pipeline. parse uses regular expressions to collect tokens for paired tags,
 * `[name=value]content[/name]`, and standalone `[name=value]` tags, storing absolute offsets.
 * computeSpan indexes those tokens by position and walks the text one character at a time, copying
 * everything except tags into finalText. It also records em and alert spans, with offsets shifted
 * by the number of characters already removed. A doubled bracket, `[[` or `]]`, becomes one
 * literal bracket. The scanning cursor lives in fields shared by the helper methods, so each
 * instance handles a single input.
 */
package com.ei.smm.views.widgets.bbcode;

import android.util.SparseArray;

import com.ei.utils.Log;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BBCode {

    /**
     * Name is letters only. An optional '=' and a value follow; the value may not contain
     * whitespace or single brackets, but may contain doubled brackets. Content is matched lazily
     * up to a `[/name]` that repeats the same name, compared case-sensitively. The lookarounds
     * stop doubled brackets from being read as tag brackets, and DOTALL lets content span line
     * breaks.
     */
    private static final String PATTERN_BB_TAG = "(?<!\\[)\\[([a-zA-Z]+)=?((?:[^\\s\\[\\]]|\\[\\[|\\]\\])*)\\](?!\\])(.*?)(?<!\\[)\\[/\\1\\](?!\\])";
    private static final Pattern patternBbTag = Pattern.compile(PATTERN_BB_TAG, Pattern.DOTALL);

    /**
     * Matches the same opening tag with no content, so it also matches the opening half of every
     * pair; computeSpan discards those duplicates.
     */
    private static final String PATTERN_BB_TAG_ALONE = "(?<!\\[)\\[([a-zA-Z]+)=?((?:[^\\s\\[\\]]|\\[\\[|\\]\\])*)\\](?!\\])";
    private static final Pattern patternBbTagAlone = Pattern.compile(PATTERN_BB_TAG_ALONE);

    /**
     * Group numbers shared by both patterns.
     */
    private static final int PATTERN_GROUP_TAG_NAME = 1;
    private static final int PATTERN_GROUP_TAG_VALUE = 2;
    private static final int PATTERN_GROUP_TAG_CONTENT = 3;

    CharSequence pattern = null;
    CharSequence finalText = null;
    ArrayList<BBSpan> finalSpans = null;

    private ArrayList<BBToken> bbTokens;

    int patternLength = 0;

    /**
     * Cursor fields read and advanced by getCurrentChar, nextChar, getNextChar and skipTag during
     * computeSpan.
     */
    int curPos = 0;
    char curChar = Character.MIN_VALUE;

    /**
     * Returned by the character helpers once the cursor moves past the last character, which ends
     * the scan loop.
     */
    private static final char EOF = Character.MIN_VALUE;

    public enum BBSpanType {

        /**
         * Each code is compared case-insensitively with tag names in getBBSpanTypeFromToken.
         */
        EMPHASIS("em"), ALERT("alert");

        private String code;

        private BBSpanType(String code){
            this.code = code;
        }

    }

    /**
     * While false, log and showLogTokens output nothing.
     */
    private static final boolean LOG_IN_DEBUG = false;

    public BBCode(CharSequence pattern) {
        bbTokens = new ArrayList<>();

        this.pattern = pattern;
        patternLength = pattern.length();

        // Tokens must be collected before computeSpan, which only looks up positions recorded
        // here.
        parse(pattern.toString(), 0);
        showLogTokens();
        computeSpan();
    }

    public ArrayList<BBSpan> getFinalSpans() {
        return finalSpans;
    }

    public CharSequence getFinalText() {
        return finalText;
    }

    /**
     * shift is the offset of this substring within the full text, so every stored position is
     * absolute. Each pair token is added before the recursion into its content and before this
     * level's standalone scan, so it always precedes any standalone duplicate at the same start.
     */
    private void parse(String pattern, int shift) {
        Matcher matcherSingle = patternBbTag.matcher(pattern);
        log("parse : '" + pattern + "'");
        while (matcherSingle.find()) {
            log("parseFind : '" + matcherSingle.group() + "'");
            String tag = matcherSingle.group(PATTERN_GROUP_TAG_NAME);
            String value = matcherSingle.group(PATTERN_GROUP_TAG_VALUE);
            String content = matcherSingle.group(PATTERN_GROUP_TAG_CONTENT);
            int startCurrentString = matcherSingle.start() + shift;
            int endCurrentString = matcherSingle.end() + shift;
            int startOfContent = matcherSingle.start(PATTERN_GROUP_TAG_CONTENT) + shift;
            int endOfContent = matcherSingle.end(PATTERN_GROUP_TAG_CONTENT) + shift;

            BBToken bbToken = new BBToken(startCurrentString, endCurrentString, tag, value, startOfContent, endOfContent, content);
            bbTokens.add(bbToken);

            log("parse : ======== NEW TOKEN ========");
            log("parse : REGION  '" + startCurrentString + "," + endCurrentString + "'");
            log("parse : TAG     '" + tag + "'");
            log("parse : VALUE   '" + value + "'");
            log("parse : CONTENT '" + content + "'");
            log("parse : LENGTHS - - - - - - - - - -");
            log("parse : START_TAG > " + (startOfContent - startCurrentString) + "'");
            log("parse : END_TAG   > " + (endCurrentString - endOfContent) + "'");
            log("parse : CONTENT   > " + (endOfContent - startOfContent) + "'");
            log("parse : TOTAL     > " + (endCurrentString - startCurrentString) + "'");

            // Recurses into the content to find nested pairs. For "[em]x[alert]y[/alert][/em]" the
            // content starts at 4, and the inner match at local 1 is stored at 5.
            parse(content, startOfContent);
        }

        // Re-finds the opening tags of the pairs above as well as true standalone tags.
        Matcher matcherAlone = patternBbTagAlone.matcher(pattern);
        while (matcherAlone.find()) {
            log("parseAloneFind : '" + matcherAlone.group() + "'");
            String tag = matcherAlone.group(PATTERN_GROUP_TAG_NAME);
            String value = matcherAlone.group(PATTERN_GROUP_TAG_VALUE);
            String content = null;
            int startCurrentString = matcherAlone.start() + shift;
            int endCurrentString = matcherAlone.end() + shift;
            // contentStart and contentEnd equal end for standalone tokens; computeSpan relies on
            // contentEnd != end to recognise a pair.
            int startOfContent = endCurrentString;
            int endOfContent = endCurrentString;

            BBToken bbToken = new BBToken(startCurrentString, endCurrentString, tag, value, startOfContent, endOfContent, content);
            bbTokens.add(bbToken);

            log("parse : ======== NEW TOKEN ALONE ========");
            log("parse : REGION  '" + startCurrentString + "," + endCurrentString + "'");
            log("parse : TAG     '" + tag + "'");
            log("parse : VALUE   '" + value + "'");
            log("parse : LENGTHS - - - - - - - - - -");
            log("parse : START_TAG > " + (endCurrentString - startCurrentString) + "'");
            log("parse : END_TAG   > " + (endOfContent - endCurrentString) + "'");
            log("parse : CONTENT   > " + (endOfContent - startOfContent) + "'");
            log("parse : TOTAL     > " + (endCurrentString - startCurrentString) + "'");
        }
    }

    private void computeSpan() {
        log("Indexing Tokens Opening and Closing");
        log("----------------------");

        SparseArray<BBToken> bbTokensOpens = new SparseArray<>(bbTokens.size());
        SparseArray<BBToken> bbTokensCloses = new SparseArray<>(bbTokens.size());
        for (BBToken t : bbTokens) {
            // The first token recorded at a start position wins, so a pair's token is kept and its
            // standalone duplicate is dropped.
            if (bbTokensOpens.indexOfKey(t.start) < 0) {
                    bbTokensOpens.put(t.start, t);
                    log("Opening " + t.start + "; " + t);
                if (t.contentEnd != t.end) {
                        // Closing tags are keyed by contentEnd, the position of the '[' in
                        // "[/name]".
                        bbTokensCloses.put(t.contentEnd, t);
                        log("Closing " + t.contentEnd + "; " + t);
                    }
            }
        }

        log("----------------------");

        int lastPosCopy = 0;
        boolean escapedMode = false;
        StringBuilder finalPattern = new StringBuilder();
        ArrayList<BBSpan> finalspans = new ArrayList<>();
        Stack<BBSpan> openingSpans = new Stack<>();
        Stack<BBToken> currentTokens = new Stack<>();

        curPos = 0;
        curChar = Character.MIN_VALUE;
        curChar = getCurrentChar();

        // Count of characters dropped so far; curPos minus this value is the matching offset in
        // finalText.
        int lengthCorrection = 0;
        while (curChar != EOF) {
            if ('[' == curChar && !escapedMode) {
                char next = getNextChar();
                if ('[' != next) {
                    final boolean isClosingToken = '/' == next;

                    // A '[' with no token at this exact position, such as an unmatched tag, is
                    // logged and left in the text.
                    BBToken currentToken = isClosingToken ? bbTokensCloses.get(curPos) : bbTokensOpens.get(curPos);
                    if (currentToken != null) {
                        log("BBToken found at " + curPos + "; " + currentToken);

                        currentTokens.push(currentToken);

                        if (isClosingToken) {
                            BBSpanType bbSpanTypeFromToken = getBBSpanTypeFromToken(currentToken);
                            if (bbSpanTypeFromToken != null) {
                                // Closes the most recently opened paired span, so nested spans
                                // resolve like a stack; closing tags of unknown names neither push
                                // nor pop.
                                openingSpans
                                        .peek()
                                        .end = curPos - lengthCorrection;
                                openingSpans.pop();
                            }
                        } else {
                            BBSpanType bbSpanTypeFromToken = getBBSpanTypeFromToken(currentToken);
                            if (bbSpanTypeFromToken != null) {
                                // The end of 0 is a placeholder set at the closing tag; standalone
                                // tags are not pushed, so their end stays 0.
                                BBSpan bbSpan = new BBSpan(bbSpanTypeFromToken, curPos - lengthCorrection, 0, currentToken.value);
                                if (currentToken.contentEnd != currentToken.end) {
                                    openingSpans.push(bbSpan);
                                }
                                finalspans.add(bbSpan);
                            }
                        }


                        int tagStart = curPos;
                        finalPattern.append(pattern, lastPosCopy, tagStart);
                        // skipTag leaves curPos on the tag's last character, so adding that
                        // position + 1 - tagStart adds the tag length. For "a[em]b[/em]c", "[em]"
                        // adds 4 (span start 1) and "[/em]" at 6 adds 5, giving end 6-4=2 and text
                        // "abc".
                        lengthCorrection += skipTag(currentToken, isClosingToken) + 1 - tagStart;
                        lastPosCopy = curPos + 1;
                    } else {
                        Log.e("BBToken not found at " + curPos);
                    }
                } else {
                    // The first bracket of a doubled pair is dropped; escapedMode makes the loop
                    // treat the second bracket as literal text.
                    lengthCorrection++;
                    escapedMode = true;
                    log("pos : " + curPos + "; Token '[' escaped");
                    finalPattern.append(pattern, lastPosCopy, curPos);
                    lastPosCopy = curPos + 1;
                }
            } else if (']' == curChar && !escapedMode) {
                if (']' == getNextChar()) {
                    lengthCorrection++;
                    escapedMode = true;
                    log("pos : " + curPos + "; Token ']' escaped");
                    finalPattern.append(pattern, lastPosCopy, curPos);
                    lastPosCopy = curPos + 1;
                }
            } else if (escapedMode) {
                // Reached by the second bracket of a doubled pair, which stays in the range still
                // to be copied.
                escapedMode = false;
                log("pos : " + curPos + "; End of Token '[' or ']' escaped");
            }

            curChar = nextChar();
        }
        // Copies the text after the last tag or dropped bracket.
        if (lastPosCopy < patternLength) {
            finalPattern.append(pattern, lastPosCopy, patternLength);
        }

        finalText = finalPattern;
        finalSpans = finalspans;
    }

    /**
     * Tag length comes from the token bounds; for a standalone token, contentStart equals end, so
     * the whole tag is skipped.
     */
    private int skipTag(BBToken currentToken, boolean isClosingToken) {
        int lengthToSkip = 0;

        if (currentToken != null) {
            int tagEnd, tagStart;
            if (isClosingToken) {
                tagEnd = currentToken.end;
                tagStart = currentToken.contentEnd;
            } else {
                tagEnd = currentToken.contentStart;
                tagStart = currentToken.start;
            }

            lengthToSkip = tagEnd - tagStart;
        }

        // One short of the tag end, because the main loop's nextChar advances one more position.
        curPos += lengthToSkip - 1;

        return curPos;
    }

    private char getCurrentChar() {
        if (curPos < patternLength) {
            return pattern.charAt(curPos);
        }
        return EOF;
    }

    /**
     * Advances the cursor, unlike getNextChar, which only peeks at the following character.
     */
    private char nextChar() {
        if (curPos < patternLength - 1) {
            return pattern.charAt(++curPos);
        }
        return EOF;
    }

    private char getNextChar() {
        if (curPos < patternLength - 1) {
            return pattern.charAt(curPos + 1);
        }
        return EOF;
    }

    private BBSpanType getBBSpanTypeFromToken(BBToken currentToken) {
        BBSpanType toRet = null;

        if (currentToken != null) {
            if (currentToken.isSameTag(BBSpanType.ALERT.code)) {
                toRet = BBSpanType.ALERT;
            } else if (currentToken.isSameTag(BBSpanType.EMPHASIS.code)) {
                toRet = BBSpanType.EMPHASIS;
            }
        }

        return toRet;
    }

    private void log(String log) {
        if (LOG_IN_DEBUG) {
            Log.d(log);
        }
    }

    private void showLogTokens() {
        if (LOG_IN_DEBUG) {
            for (BBToken bbToken : bbTokens) {
                Log.d("showLogTokens : " + bbToken.toString());
            }
        }
    }

    /**
     * Offsets are positions in the full input text; content is null for standalone tags.
     */
    public static class BBToken {

        private int start;
        private int end;
        private int contentStart;
        private int contentEnd;

        private String name;
        private String value;
        private String content;

        private BBToken(int start, int end, String name, String value, int contentStart, int contentEnd, String content) {
            this.start = start;
            this.end = end;
            this.contentStart = contentStart;
            this.contentEnd = contentEnd;

            this.name = name;
            this.value = value;
            this.content = content;
        }

        public boolean isSameTag(String tag) {
            // Case-insensitive under Locale.US; returns false if either name is null.
            return tag != null && name != null && tag.toUpperCase(Locale.US)
                    .equals(name.toUpperCase(Locale.US));
        }

        @Override
        public String toString() {
            return "BBToken : REGION=" + start + "," + end + "; TAG=" + name + "; VALUE=" + value + "; CONTENT=(" + contentStart + "," + contentEnd + ") " + content + ";";
        }
    }

    /**
     * start and end are offsets into finalText with end exclusive; value is the tag's '=' value
     * and is empty when the tag has none.
     */
    public static class BBSpan {

        private BBSpanType type;
        private int start;
        private int end;
        private String value;

        private BBSpan(BBSpanType type, int start, int end, String value) {
            this.type = type;
            this.start = start;
            this.end = end;
            this.value = value;
        }

        public BBSpanType getType() {
            return type;
        }

        public int getStart() {
            return start;
        }

        public int getEnd() {
            return end;
        }

        public String getValue() {
            return value;
        }

        @Override
        public String toString() {
            return "BBSpan : REGION=" + start + "," + end + "; TYPE=" + type + "; VALUE=" + value + ";";
        }
    }

}
