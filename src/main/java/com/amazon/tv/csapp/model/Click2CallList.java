/*
 * Wraps the top level of the contact topic tree, from which callers walk down to leaf topics.
 */
package com.amazon.tv.csapp.model;

import java.util.List;

/**
 * The contact topic tree: JSON {"primaryIssueList": [Issue, ...]}.
 */
public class Click2CallList extends BaseModel {

    private List<Issue> primaryIssueList;

    public List<Issue> getPrimaryIssueList() {
        return primaryIssueList;
    }

    public void setPrimaryIssueList(List<Issue> primaryIssueList) {
        this.primaryIssueList = primaryIssueList;
    }

    @Override
    public boolean isValid() {
        // A missing list and an empty one both fail, e.g. {"primaryIssueList": []} gives false.
        return primaryIssueList != null && !primaryIssueList.isEmpty();
    }
}
