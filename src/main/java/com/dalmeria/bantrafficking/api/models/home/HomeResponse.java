/*
 * Carries the home screen payload as one object: a game block, four AppContent blocks, partner
 * data, a form and a menu image string, plus the Meta handed up to BaseResponse. The constructor
 * fills every field in one call, and each field then has a plain getter and setter with no checks,
 * so any field holds null whenever the caller passes null for it. Getter and setter names keep the
 * underscore in menu_image as it stands.
 */
package com.dalmeria.bantrafficking.api.models.home;

import com.dalmeria.bantrafficking.api.models.BaseResponse;
import com.dalmeria.bantrafficking.api.models.Meta;
import com.dalmeria.bantrafficking.api.models.home.app_content.AppContent;
import com.dalmeria.bantrafficking.api.models.home.form.Form;
import com.dalmeria.bantrafficking.api.models.home.game.Game;
import com.dalmeria.bantrafficking.api.models.home.partner.Partner;

public class HomeResponse extends BaseResponse
{
    private Game game;
    /**
     * about, terms, privacy and project share the AppContent type, so which block lands in which
     * field depends only on constructor argument order; swapping two arguments swaps the content
     * without any compile error.
     */
    private AppContent about;
    private AppContent terms;
    private AppContent privacy;
    private AppContent project;
    private Partner partner;
    private Form form;
    private String menu_image;

    /**
     * meta comes last in the argument list but is used first, because Java requires the super call
     * before any field assignment.
     */
    public HomeResponse(Game game, AppContent about, AppContent terms, AppContent privacy, AppContent project, Partner partner, Form form, String menu_image, Meta meta)
    {
        super(meta);
        this.game = game;
        this.about = about;
        this.terms = terms;
        this.privacy = privacy;
        this.project = project;
        this.partner = partner;
        this.form = form;
        this.menu_image = menu_image;
    }

    public Game getGame() {
        return game;
    }

    public void setGame(Game game) {
        this.game = game;
    }

    public AppContent getAbout() {
        return about;
    }

    public void setAbout(AppContent about) {
        this.about = about;
    }

    public AppContent getTerms() {
        return terms;
    }

    public void setTerms(AppContent terms) {
        this.terms = terms;
    }

    public AppContent getPrivacy() {
        return privacy;
    }

    public void setPrivacy(AppContent privacy) {
        this.privacy = privacy;
    }

    public AppContent getProject() {
        return project;
    }

    public void setProject(AppContent project) {
        this.project = project;
    }

    public Partner getPartner() {
        return partner;
    }

    public void setPartner(Partner partner) {
        this.partner = partner;
    }

    public Form getForm() {
        return form;
    }

    public void setForm(Form form) {
        this.form = form;
    }

    public String getMenu_image() {
        return menu_image;
    }

    public void setMenu_image(String menu_image) {
        this.menu_image = menu_image;
    }
}
