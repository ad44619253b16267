/*
 * Holds one quiz question loaded from content: its text with placeholder characters, numbered
 * answer options with a 1-based correct index, and an optional explanation, intro and attachment.
 * The text can hold several placeholders, each filled from one dash-separated part of the correct
 * option, and a placeholder directly after a backslash stays literal. getCorrectAnswerSentence
 * renders the filled-in sentence as HTML or jqMath markup, while getCorrectAnswer builds a plain
 * answer string. The correct answer, the attachment and the two jqMath checks are computed on
 * first use and cached in fields, so they reflect the text and settings at that first call.
 */
package com.zalladex.grammarlib.model;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.config.ContentLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class Question implements Serializable{
    public static final int DIFFICULTY_EASY = 1;
    public static final int DIFFICULTY_MEDIUM = 2;
    public static final int DIFFICULTY_HARD = 3;

    private int id;
    private String question;
    /**
     * 1-based index into options; callers read options.get(correct - 1), so 0 or a value above the
     * option count throws there.
     */
    private int correct;
    /**
     * Explicit answer text; when non-empty, getCorrectAnswer returns it instead of deriving one
     * from the options.
     */
    private String answer;
    private boolean isPaid;
    private int attachmentId;
    private String explanation;
    private String intro;
    private List<String> options;
    private boolean disableNumLoc;
    private String questionSetCode;
    private int difficulty;
    private int difficultyRank;

    private Attachment attachment;
    /**
     * Cache for getCorrectAnswer; null means it has not been computed yet.
     */
    private String correctAnswer;
    /**
     * A placeholder directly after this character is not replaced, and the backslash is stripped
     * from the output afterwards.
     */
    private static char QUESTION_KEEP_CHAR_PREFIX = '\\';
    /**
     * Separates the parts of a correct option that fill successive placeholders, so "is-was" gives
     * "is" and "was".
     */
    private static String MULTICORRECT_OPTIONS_SPLIT = "-";
    /**
     * Both Boolean caches stay null until their getter first computes them.
     */
    private Boolean isJQMathQuestion = null;
    private Boolean isQuestionMarkInsideJQMath = null;
    private static String JQMATH_STARTING_CHAR = "$";

    public Question() {
        attachment = null;
        correctAnswer = null;
        options = new ArrayList<>();
    }

    public String getQuestionSetCode() {
        return questionSetCode;
    }

    public void setQuestionSetCode(String questionSetCode) {
        this.questionSetCode = questionSetCode;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * With true, escaped placeholders lose their backslash; with false, the raw text is returned,
     * which the rendering methods need in order to tell escaped placeholders apart.
     */
    public String getQuestion(boolean convertQuestionBackSlash) {
        return convertQuestionBackSlash ? removeQuestionBackslash(question) : question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public int getCorrect() {
        return correct;
    }

    public void setCorrect(int correct) {
        this.correct = correct;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public boolean isPaid() {
        return isPaid;
    }

    public void setPaid(boolean paid) {
        isPaid = paid;
    }

    public int getAttachmentId() {
        return attachmentId;
    }

    public void setAttachmentId(int attachmentId) {
        this.attachmentId = attachmentId;
    }

    public String getExplanation() {
        return explanation;
    }

    public void setExplanation(String explanation) {
        this.explanation = explanation;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public List<String> getOptions() {
        return options;
    }

    public void setOptions(List<String> options) {
        this.options = options;
    }

    public boolean isDisableNumLoc() {
        return disableNumLoc;
    }

    public void setDisableNumLoc(boolean disableNumLoc) {
        this.disableNumLoc = disableNumLoc;
    }

    public String getCorrectAnswerSentence(boolean correct) {
        // split with limit -1 keeps trailing empty parts, so "a-" yields two parts and the second
        // placeholder is filled with an empty string.
        String[] optionCorrect = Test.getAnswerText(getOptions().get(getCorrect() - 1)).split(MULTICORRECT_OPTIONS_SPLIT, -1);
        String questionText = getQuestion(false);
        String sentence = "";
        int j = 0;
        char pCh = 0;
        // Walks the raw text and fills each unescaped placeholder with the next part in order;
        // once the parts run out, further placeholders are copied unchanged. With correct option
        // "is-was" and two placeholders, the first gets "is" and the second "was".
        for (int i = 0; i < questionText.length(); i++) {
            char ch = questionText.charAt(i);
            if (ch == AppLib.QUESTION_CHAR_REPLACE && optionCorrect.length > j && pCh != QUESTION_KEEP_CHAR_PREFIX) {
                if (AppLib.isMathView())
                {
                    String classQuestionSymbol = correct ? "hol-question-symbol-emph-correct" : "hol-question-symbol-emph-wrong";
                    // Whether the placeholder sits inside a jqMath span is decided once from the
                    // first placeholder and then applied to every placeholder; inside math the
                    // part is wrapped with the jqMath \cl class command instead of a span.
                    if(isJQMathQuestion() && isQuestionMarkInsideJQMath())
                    {
                        //we need to highlight a question mark which is inside latex delimiters $ $
                        //\cl"<CLASS>"{<QUESTIONMARKTEXT>}
                        sentence += "\\cl\""+classQuestionSymbol+"\"{"+optionCorrect[j]+"}";
                    }
                    else
                    {
                        sentence += "<span class='"+classQuestionSymbol+"'>"+optionCorrect[j]+"</span>";
                    }
                }
                else {
                    // Outside math view the part is colored green when correct is true and red
                    // otherwise.
                    String correctColor = (correct ? "#00CC00" : "#CC0000");
                    sentence += "<font color='" + correctColor + "'>" + optionCorrect[j] + "</font>";
                }
                j++;
            } else {
                sentence += ch;
            }
            // Keeps the previous raw character for the escape check on the next one.
            pCh = ch;
        }
        // Escapes were kept through the loop for the prefix check and are stripped only here.
        return removeQuestionBackslash(sentence);
    }

    public String getCorrectAnswer()
    {
        // Returns the cached result; it is not recomputed if the question, answer or options
        // change later.
        if (correctAnswer != null) return correctAnswer;
        String questionText = getQuestion(false);
        if (!getAnswer().equals("")) {
            correctAnswer = getAnswer();
        } else if (AppLib.SHOW_SIMPLE_ANSWER || questionText.indexOf(AppLib.QUESTION_CHAR_REPLACE) == -1) {
            correctAnswer = Test.getAnswerText(getOptions().get(getCorrect() - 1));
        } else { //multi correct replacements
            String[] optionCorrect = Test.getAnswerText(getOptions().get(getCorrect() - 1)).split(MULTICORRECT_OPTIONS_SPLIT, -1);
            // Multi-part case: the text is split on whitespace, and only tokens holding a
            // placeholder contribute a word.
            String[] tokens = questionText.split("\\s+");
            String partAnswer = "";
            int j = 0;
            boolean wasPrevQuestionWord = false;
            boolean wasPartPrevComma = false;
            for (int i = 0; i < tokens.length; i++) {
                if (tokens[i].indexOf(AppLib.QUESTION_CHAR_REPLACE) == -1) { //no question replacement
                    // A token without a placeholder breaks adjacency, so the next filled word is
                    // joined with a comma.
                    wasPrevQuestionWord = false;
                    continue;
                }
                // Stops once every answer part has been used.
                if (j >= optionCorrect.length) break; //more replacement chars than answer parts
                String word = "";
                char cPrev = 0;

                for (int k = 0; k < tokens[i].length(); k++) {
                    char ch = tokens[i].charAt(k);
                    if (ch == AppLib.QUESTION_CHAR_REPLACE && optionCorrect.length > j && cPrev != QUESTION_KEEP_CHAR_PREFIX) {
                        word += optionCorrect[j];
                        j++;
                    } else {
                        word += ch;
                    }
                    cPrev = ch;
                }

                word = removeQuestionBackslash(word);
                // Sentence punctuation is dropped from each filled word, so a token at the end of
                // the sentence yields only the word.
                word=word.replaceAll("\\.", ""); //delete end of sentence characters
                word=word.replaceAll("\\?", "");
                word=word.replaceAll("\\!", "");

                String trimmedPart = partAnswer.trim();
                boolean isPartEndComma = trimmedPart.length() > 0 && trimmedPart.charAt(trimmedPart.length() - 1) == ',';
                // Adjacent filled tokens are joined with a space unless the previous word held a
                // comma, and a space is also used whenever the text so far ends with a comma;
                // otherwise ", " is used. With P as the placeholder, "I P P home" and parts
                // have-gone give "have gone", while a plain word between the two tokens gives
                // "have, gone".
                String separator = ((wasPrevQuestionWord && !wasPartPrevComma) || isPartEndComma ? " " : ", ");
                partAnswer += (partAnswer.equals("") ? word : separator + word);
                wasPartPrevComma = word.contains(",");
                wasPrevQuestionWord = true;
            }
            correctAnswer = partAnswer;
        }
        return correctAnswer;
    }

    public String getAttachment() {
        // Returns the cached attachment, otherwise loads it by id through ContentLoader and caches
        // it; a failed lookup is not cached, so it is retried on the next call, and null is
        // returned.
        if (attachment != null) return attachment.getAttachment();
        if (attachmentId > 0) {
            Attachment attachment = ContentLoader.getAttachementById(attachmentId);
            if (attachment != null) {
                this.attachment = attachment;
                return this.attachment.getAttachment();
            }
        }
        return null;
    }

    /**
     * Checks only the id, not whether the attachment can actually be loaded.
     */
    public boolean isAttachment() {
        return attachmentId > 0;
    }

    /**
     * Appends the attachment text after the question, wrapped in the question div when wrapAsHtml
     * is true; escaped placeholders are unescaped in both branches.
     */
    public String getQuestionWithAttachment(boolean wrapAsHtml) {
        String questionText;
        if (wrapAsHtml) questionText = getQuestionHTMLWrapped(true);
        else questionText = getQuestion(true);
        if (isAttachment()) return questionText + getAttachment();
        else return questionText;
    }

    public String getQuestionHTMLWrapped(boolean convertQuestionBackSlash) {
        return "<div id=\"question\">" + getQuestion(convertQuestionBackSlash) + "</div>";
    }

    private String removeQuestionBackslash(String sentence) {
        // Turns each backslash-escaped placeholder into the bare placeholder and keeps any other
        // backslashes.
        return sentence.replace("\\" + AppLib.QUESTION_CHAR_REPLACE, String.valueOf(AppLib.QUESTION_CHAR_REPLACE));
    }

    public boolean isJQMathQuestion() {
        if (isJQMathQuestion == null)
        {
            // Computed once from the current text and the math-view setting at that time.
            isJQMathQuestion = isJQMathQuestion(this.question);
        }
        return isJQMathQuestion;
    }

    private boolean isQuestionMarkInsideJQMath() {
        if (isQuestionMarkInsideJQMath == null) {
            // Counts '$' before the first placeholder: "$a + " has one, which is odd, so the
            // placeholder is inside math; "$a$ and " has two, which is even, so it is outside. The
            // text must contain a placeholder.
            String sentenceBeforeQuestionMark = question.substring(0, question.indexOf(AppLib.QUESTION_CHAR_REPLACE));
            int count = StringUtils.countMatches(sentenceBeforeQuestionMark, JQMATH_STARTING_CHAR);
            isQuestionMarkInsideJQMath = ((count % 2) > 0);
        }
        return isQuestionMarkInsideJQMath;
    }

    public static boolean isJQMathQuestion(String question)
    {
        // Math view must be on and the text must hold at least two '$' delimiters; a single '$' is
        // not treated as math.
        int qcount = StringUtils.countMatches(question, JQMATH_STARTING_CHAR);
        //Two or more jqMath delimiters are treated as Math
        return AppLib.isMathView() && (question != null) && question.trim().length() > 0 && (qcount > 1);
    }

    public int getDifficulty() {
        return difficulty;
    }

    public void setDifficulty(int difficulty) {
        this.difficulty = difficulty;
    }

    public int getDifficultyRank() {
        return difficultyRank;
    }

    public void setDifficultyRank(int difficultyRank) {
        this.difficultyRank = difficultyRank;
    }
}
