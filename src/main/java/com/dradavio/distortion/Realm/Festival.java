/*
 * A festival with its location, web links, popularity and date range, stored in Realm with lists
 * of its days, stages and festival bands. addOrUpdateFestival writes it from JSON, replaces a null
 * logo URL and attaches it to its country, while Day.addOrUpdateDay and
 * FestivalBand.addOrUpdateFestivalBand append to days and festivalBands when those records arrive.
 * getCurrentEditionId reads the edition links that the day imports set to find the newest edition.
 */
package com.dradavio.distortion.Realm;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

import org.json.JSONObject;

public class Festival extends RealmObject {
    /**
     * Primary key, so a JSON record with an existing id updates that festival rather than adding
     * another.
     */
    @PrimaryKey
    private Long	id;
    private String	name;
    private Long    country_id;
    private String 	city;
    private String 	website;
    private String	logo_url;
    private Double  latitude;
    private Double 	longitude;
    private String 	ticket_url;
    private Integer popularity;
    private Date 	first_date;
    private Date 	last_date;
    private String 	facebook_url;
    private String 	instagram_hashtag;
    private String 	twitter_username;

    /**
     * Set by addOrUpdateFestival from country_id; left unset if that country was not stored first.
     */
    public Country country;

    /**
     * Appended to by the child imports: days by Day.addOrUpdateDay and festivalBands by
     * FestivalBand.addOrUpdateFestivalBand.
     */
    public RealmList<Day>           days;
    public RealmList<Stage>         stages;
    public RealmList<FestivalBand>  festivalBands;

    public Festival(){}

    public Long getId() {
        return id;
    }
    public void setId(Long festival_id) {
        this.id = festival_id;
    }

    public String getName() {
        return name;
    }
    public void setName(String festival_name) {
        this.name = festival_name;
    }

    public Long getCountry_id() {
        return country_id;
    }
    public void setCountry_id(Long country_id) {
        this.country_id = country_id;
    }

    public String getCity() {
        return city;
    }
    public void setCity(String festival_city) {
        this.city = festival_city;
    }

    public String getWebsite() {
        return website;
    }
    public void setWebsite(String website) {
        this.website = website;
    }

    public String getLogo_url() {
        return logo_url;
    }
    public void setLogo_url(String logo_url) {
        this.logo_url = logo_url;
    }

    public Double getLatitude() {
        return latitude;
    }
    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }
    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public String getTicket_url() {
        return ticket_url;
    }

    public void setTicket_url(String ticket_url) {
        this.ticket_url = ticket_url;
    }

    public Integer getPopularity() {
        return popularity;
    }

    public void setPopularity(Integer popularity) {
        this.popularity = popularity;
    }

    public Date getFirst_date() {
        return first_date;
    }

    public void setFirst_date(Date first_date) {
        this.first_date = first_date;
    }

    public Date getLast_date() {
        return last_date;
    }

    public void setLast_date(Date last_date) {
        this.last_date = last_date;
    }

    public String getFacebook_url() {
        return facebook_url;
    }

    public void setFacebook_url(String facebook_url) {
        this.facebook_url = facebook_url;
    }

    public String getInstagram_hashtag() {
        return instagram_hashtag;
    }

    public void setInstagram_hashtag(String instagram_hashtag) {
        this.instagram_hashtag = instagram_hashtag;
    }

    public String getTwitter_username() {
        return twitter_username;
    }

    public void setTwitter_username(String twitter_username) {
        this.twitter_username = twitter_username;
    }

    public RealmList<Stage> realmGet$stages() {
        return stages;
    }

    // Edition id of the day whose edition has the highest year
    public long getCurrentEditionId(){
        // Scans every day and keeps the edition id of the first day whose edition year is strictly
        // greater than all years seen before, so ties keep the earlier day. Example: days with
        // edition years 1 (edition 4), 3 (edition 6) and 3 (edition 8) give 6. With no days, or no
        // year above 0, the result is 0. Each day's festivalEdition link is read directly, so it
        // must be set, as addOrUpdateDay does when the edition exists.
        int year = 0;
        long latestEditionId = 0;
        for (Day d : days){
            int dYear = d.festivalEdition.getYear();
            if (dYear > year){
                year = dYear;
                latestEditionId = d.getFestival_edition_id();
            }
        }
        return latestEditionId;
    }

    /**
     * Must run inside a write transaction on realm, and the country must be stored beforehand to
     * be linked.
     */
    public static void addOrUpdateFestival(JSONObject fJson, Realm realm){
        Festival f = realm.createOrUpdateObjectFromJson(Festival.class, fJson);
        // A missing logo URL is stored as an empty string, so getLogo_url does not return null for
        // a festival written here.
        if (f.getLogo_url() == null){
            f.setLogo_url("");
        }
        // The festival is also appended to the country's festivals list, once.
        Country fCountry = realm.where(Country.class).equalTo("id", f.getCountry_id()).findFirst();
        if (fCountry != null){
            f.country = fCountry;
            if (!f.country.festivals.contains(f)){
                f.country.festivals.add(f);
            }
        }
    }
}
