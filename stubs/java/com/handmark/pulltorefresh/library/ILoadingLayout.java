package com.handmark.pulltorefresh.library;

/** Stand-in for the pull-to-refresh library's ILoadingLayout: the texts of a header or footer. */
public interface ILoadingLayout {
    void setLastUpdatedLabel(CharSequence label);

    void setPullLabel(CharSequence pullLabel);

    void setRefreshingLabel(CharSequence refreshingLabel);

    void setReleaseLabel(CharSequence releaseLabel);
}
