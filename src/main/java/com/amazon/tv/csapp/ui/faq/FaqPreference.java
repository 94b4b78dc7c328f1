package com.amazon.tv.csapp.ui.faq;

import android.content.Context;

import com.amazon.tv.csapp.ui.BasePreference;

import java.io.Serializable;

/**
 * Preference holding a quick tip's question (its title) and answer. Serializable because
 * FaqDetailFragment puts it in its Bundle arguments.
 */
public class FaqPreference extends BasePreference implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String question;
    private final String answer;

    public FaqPreference(Context context, String question, String answer) {
        super(context);
        this.question = question;
        this.answer = answer;
        setTitle(question);
    }

    public String getQuestion() {
        return question;
    }

    public String getAnswer() {
        return answer;
    }
}
