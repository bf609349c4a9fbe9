package com.mimedex.lefan.datastore.model;

import java.io.Serializable;

/**
 * One help question with its answer. Fields missing from the response stay null, which includes an
 * answer that has not been given.
 */
public class HelpQA implements Identifiable, Serializable {

    private static final long serialVersionUID = 5488756791476868067L;

    private Long id;

    private String askContent;

    /**
     * Boxed Long, so unboxing a missing time into a long throws.
     */
    private Long askTime;

    private String answerContent;

    /**
     * This is null whenever the response carries no answer time.
     */
    private Long answerTime;

    @Override
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getAskContent() {
        return askContent;
    }

    public void setAskContent(String askContent) {
        this.askContent = askContent;
    }

    public Long getAskTime() {
        return askTime;
    }

    public void setAskTime(Long askTime) {
        this.askTime = askTime;
    }

    public String getAnswerContent() {
        return answerContent;
    }

    public void setAnswerContent(String answerContent) {
        this.answerContent = answerContent;
    }

    public Long getAnswerTime() {
        return answerTime;
    }

    public void setAnswerTime(Long answerTime) {
        this.answerTime = answerTime;
    }
}
