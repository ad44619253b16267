package com.zalladex.grammarlib.inapp.amazon;

/**
 * Amazon user id and marketplace of the current in-app purchasing user.
 */
public class UserIapData {

    /**
     * Both fields are final, so a different user needs a new instance.
     */
    private final String amazonUserId;
    private final String amazonMarketplace;

    public UserIapData(String amazonUserId, String amazonMarketplace) {
        this.amazonUserId = amazonUserId;
        this.amazonMarketplace = amazonMarketplace;
    }

    public String getAmazonUserId() {
        return amazonUserId;
    }
}
