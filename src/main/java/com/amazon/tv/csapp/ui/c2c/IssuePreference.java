package com.amazon.tv.csapp.ui.c2c;

import android.content.Context;

import com.amazon.tv.csapp.model.Issue;
import com.amazon.tv.csapp.ui.BasePreference;

import java.io.Serializable;

/**
 * This class is an extension to the Preference
 * to hold the actual Issue object associated
 *
 */
public class IssuePreference extends BasePreference implements Serializable{

    private static final long serialVersionUID = 1739816359615492821L;
    private Issue issue;

    /**
     * Creates a regular IssuePreference with the issue object
     * @param context is required by the super class
     * @param issue
     */
    public IssuePreference(Context context, Issue issue) {
        // The title doubles as the key, so two issues with the same title share a key.
        super(context);
        String issueTitle = issue.getTitle();
        setTitle(issueTitle);
        setIssue(issue);
        setKey(issueTitle);
    }

    /**
     * Creates a preference titled with a phone number and no issue
     * @param context
     * @param phoneNumber
     */
    public IssuePreference(Context context, String phoneNumber) {
        // This constructor never sets an issue, so getIssue returns null for these entries.
        super(context);
        setTitle(phoneNumber);
    }

    public Issue getIssue() {
        return issue;
    }

    public void setIssue(Issue issue) {
        this.issue = issue;
    }
}
