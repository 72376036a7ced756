package com.dalmeria.bantrafficking.api.models.home.partner;

import java.io.Serializable;

/**
 * A partner's logo and the page it links to.
 */
public class PartnerImage implements Serializable {
    private String image;
    private String link;

    public PartnerImage(String image, String link) {
        this.image = image;
        this.link = link;
    }
}
