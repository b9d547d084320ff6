package com.fenvinix.row.calls.adapters.items;

/**
 * A contact kept in one of the four favourite slots (stored as JSON by ContactTopSet). A contact
 * without a picture has an empty imageUrl and intImageId, an index into the home avatars.
 */
public class Favourite {

    private String name;
    private String phone;
    private String imageUrl;
    private int intImageId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getIntImageId() {
        return intImageId;
    }

    public void setIntImageId(int intImageId) {
        this.intImageId = intImageId;
    }
}
