/*
 * Stand-in for the KakaoLink client's AppActionBuilder: builds the action of a message's app button.
 */
package com.kakao.kakaolink;

public class AppActionBuilder {

    private String url;

    public AppActionBuilder setUrl(String url) {
        this.url = url;
        return this;
    }

    public Action build() {
        return new Action("app", url);
    }
}
