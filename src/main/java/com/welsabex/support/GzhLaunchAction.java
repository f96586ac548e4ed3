package com.welsabex.support;

public class GzhLaunchAction extends BaseAction {

    private final String url;

    public GzhLaunchAction(String url) {
        this.url = url;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getActionName() {
        return "gzh_launch";
    }
}
