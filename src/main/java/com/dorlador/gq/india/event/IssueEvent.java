/*
 * Plain carrier pairing an Issue with an int position, with getters and setters for both and no
 * other logic.
 */
package com.dorlador.gq.india.event;

import com.dorlador.gq.india.models.Issue;

public class IssueEvent {

    private Issue issue;
    private int position;

    public IssueEvent(Issue issue, int position){
        this.issue = issue;
        this.position = position;

    }

    public Issue getIssue() {
        return issue;
    }

    public void setIssue(Issue issue) {
        this.issue = issue;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
