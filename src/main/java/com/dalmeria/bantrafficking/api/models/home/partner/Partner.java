/*
 * Holds the partner section: two strings, partners_above and partners_below, and a list of
 * PartnerImage entries, all set together by the constructor and exposed through plain accessors.
 * It is Serializable, so serializing it succeeds only if every PartnerImage in the list is
 * serializable too.
 */
package com.dalmeria.bantrafficking.api.models.home.partner;

import java.io.Serializable;
import java.util.ArrayList;

public class Partner implements Serializable {
    private String partners_above;
    private String partners_below;
    private ArrayList<PartnerImage> partners_images;

    public Partner(String partners_above, String partners_below, ArrayList<PartnerImage> partners_images) {
        this.partners_above = partners_above;
        this.partners_below = partners_below;
        this.partners_images = partners_images;
    }

    public String getPartners_above() {
        return partners_above;
    }

    public void setPartners_above(String partners_above) {
        this.partners_above = partners_above;
    }

    public String getPartners_below() {
        return partners_below;
    }

    public void setPartners_below(String partners_below) {
        this.partners_below = partners_below;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller that adds or removes images changes
     * this object's state.
     */
    public ArrayList<PartnerImage> getPartners_images() {
        return partners_images;
    }

    public void setPartners_images(ArrayList<PartnerImage> partners_images) {
        this.partners_images = partners_images;
    }
}
