/*
 * Declares three pairs of setters, each a label and its value, for received and given counts and a
 * weekly status text, on top of whatever LabelledView requires.
 */
package com.daltaro.mvp.view;

public interface BumpsView extends LabelledView
{
    void setBumpsReceivedLabel(String label);

    void setBumpsReceived(int bumpsReceived);

    void setBumpsGivenLabel(String label);

    void setBumpsGiven(int bumpsGiven);

    void setThisWeekStatusLabel(String label);

    void setThisWeekStatus(String thisWeekStatus);
}
