/*
 * View contract for a switch dialog with enabled, loading, header and selection state.
 */
package com.daltaro.mvp.view;

public interface SwitchView {

    void dismiss();

    void setEnabledState(boolean enabled);

    void setLoading(boolean loading);

    void setHeaderVisible(boolean isHeaderVisible);

    boolean isSelected();
}
