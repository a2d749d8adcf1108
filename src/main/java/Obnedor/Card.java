/*
 * One flashcard as Database reads it from a .VCX record and saves it back: id, question and
 * answer, the learning state that ArcAnimator.advanceState changes (repetitions, ease, due day,
 * last review day, status, session countdown), where the record stands in its 8100-byte block,
 * and the question and answer languages. The study screens name the same fields in their own
 * words, so each field has the getters its callers use.
 */
package Obnedor;

public final class Card {

    private int id;
    private String question;
    private String answer;
    /** Stored as a short in the record. */
    private int repetitions;
    /** Knowledge 0..30000; divided by 300 it gives per cent. */
    private int ease;
    /** Day the card is due again, 0 = none. */
    private int dueDay;
    private int lastReviewDay;
    /**
     * 0 new, in daily practice; 1 new, left out; 2 learned, in; 3 learned, left out; 4 an old
     * copy of an edited card; 5 deleted.
     */
    private byte status;
    /** Question or answer changed, so saveWord appends a new copy and marks the old one 4. */
    private boolean edited;
    /** The daily-practice switch was flipped and must be saved. */
    private boolean stateChanged;
    /** Times the card is asked again in this session. */
    private byte countdown;
    /** Byte offset in its block; 0 together with recordIndex 0 = not stored yet. */
    private int offset;
    /** 1-based block number of the .VCX store. */
    private int recordIndex;
    private short questionLanguage;
    private short answerLanguage;

    public Card(int id, String question, String answer, int repetitions, int ease, int dueDay,
            int lastReviewDay, byte status, boolean edited, boolean stateChanged, byte countdown,
            int offset, int recordIndex, short questionLanguage, short answerLanguage) {
        this.id = id;
        this.question = question;
        this.answer = answer;
        this.repetitions = repetitions;
        this.ease = ease;
        this.dueDay = dueDay;
        this.lastReviewDay = lastReviewDay;
        this.status = status;
        this.edited = edited;
        this.stateChanged = stateChanged;
        this.countdown = countdown;
        this.offset = offset;
        this.recordIndex = recordIndex;
        this.questionLanguage = questionLanguage;
        this.answerLanguage = answerLanguage;
    }

    public final int getId() {
        return id;
    }

    public final String getQuestion() {
        return question;
    }

    public final String getName() {
        return question;
    }

    public final String getFront() {
        return question;
    }

    public final String getFirstSide() {
        return question;
    }

    public final void setQuestion(String question) {
        this.question = question;
    }

    public final String getAnswer() {
        return answer;
    }

    public final String getBack() {
        return answer;
    }

    public final String getSecondSide() {
        return answer;
    }

    public final void setAnswer(String answer) {
        this.answer = answer;
    }

    public final int getRepetitions() {
        return repetitions;
    }

    public final int getWeight() {
        return repetitions;
    }

    public final int getReviewCount() {
        return repetitions;
    }

    public final int getEase() {
        return ease;
    }

    public final int getTime() {
        return ease;
    }

    public final int getKnowledge() {
        return ease;
    }

    public final int getDueDay() {
        return dueDay;
    }

    public final int getDay() {
        return dueDay;
    }

    public final int getNextDay() {
        return dueDay;
    }

    public final int getNextReviewDay() {
        return dueDay;
    }

    public final int getLastReviewDay() {
        return lastReviewDay;
    }

    public final int getNumber() {
        return lastReviewDay;
    }

    public final byte getStatus() {
        return status;
    }

    public final byte getState() {
        return status;
    }

    public final byte getLevel() {
        return status;
    }

    public final void setState(byte status) {
        this.status = status;
    }

    public final boolean isStored() {
        return edited;
    }

    public final boolean isEdited() {
        return edited;
    }

    public final boolean isMarked() {
        return edited;
    }

    public final boolean isAnswered() {
        return edited;
    }

    public final boolean isPending() {
        return edited;
    }

    public final void setMarked(boolean edited) {
        this.edited = edited;
    }

    public final void setPending(boolean edited) {
        this.edited = edited;
    }

    public final void setEdited(boolean edited) {
        this.edited = edited;
    }

    public final void setModified(boolean edited) {
        this.edited = edited;
    }

    public final boolean isIncluded() {
        return stateChanged;
    }

    public final boolean isStateChanged() {
        return stateChanged;
    }

    public final boolean isReversed() {
        return stateChanged;
    }

    public final void setStateChanged(boolean stateChanged) {
        this.stateChanged = stateChanged;
    }

    public final void setReversed(boolean stateChanged) {
        this.stateChanged = stateChanged;
    }

    public final byte getCountdown() {
        return countdown;
    }

    public final byte getCount() {
        return countdown;
    }

    public final byte getRepeatCount() {
        return countdown;
    }

    public final byte getRemainingRepeats() {
        return countdown;
    }

    public final int getOffset() {
        return offset;
    }

    public final void setOffset(int offset) {
        this.offset = offset;
    }

    public final int getRecordIndex() {
        return recordIndex;
    }

    public final void setRecordIndex(int recordIndex) {
        this.recordIndex = recordIndex;
    }

    public final short getGood() {
        return questionLanguage;
    }

    public final short getQuestionLanguage() {
        return questionLanguage;
    }

    public final short getBad() {
        return answerLanguage;
    }

    public final short getAnswerLanguage() {
        return answerLanguage;
    }
}
