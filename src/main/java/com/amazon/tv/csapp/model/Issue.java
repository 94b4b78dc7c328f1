package com.amazon.tv.csapp.model;

import java.io.Serializable;
import java.util.List;

/**
 * A contact topic: JSON {"title", "c2cId", "issues": [Issue, ...]}. A topic with sub-topics opens
 * them; a leaf topic carries the c2cId that a call is initiated with. Travels in intent extras.
 */
public class Issue implements Serializable {

    private static final long serialVersionUID = 1L;

    private String title;
    private String c2cId;
    private List<Issue> issues;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getC2cId() {
        return c2cId;
    }

    public void setC2cId(String c2cId) {
        this.c2cId = c2cId;
    }

    public List<Issue> getIssues() {
        return issues;
    }

    public void setIssues(List<Issue> issues) {
        this.issues = issues;
    }

    public boolean hasChildIssues() {
        return issues != null && !issues.isEmpty();
    }
}
