/*
 * One ranking entry. The seven-argument constructor fills in placeholder text for an empty name or
 * residence and is used when registering. The four-argument one stores values as given. toJSON
 * builds the JSON body sent to the server, and the getters feed the list rows.
 */
package chom.channyu.waffle.puzzle15;

import org.json.JSONException;
import org.json.JSONObject;

public class UserData{
    /**
     * Starts at 0 and nothing in this class changes it, so getItemId reports 0 for these entries.
     */
    private long id = 0;
    private String name;
    private String residence;
    private String registrationDate;
    private long clearTime;
    private double lat;
    private double lng;
    private int level;

    public UserData(String name , String residence , double lat , double lng , String registrationDate , long clearTime , int level ){
        this.name = name;
        // An empty name is stored as 名無し, and on the next line an empty residence becomes 名も無き地.
        if ( name.length() == 0 ) this.name = "名無し";
        this.residence = residence;
        if ( residence.length() == 0 ) this.residence = "名も無き地";
        this.lat = lat;
        this.lng = lng;
        this.registrationDate = registrationDate;
        this.clearTime = clearTime;
        this.level = level;
    }

    /**
     * Applies no empty-string defaults and leaves level, lat and lng at 0.
     */
    public UserData(String name , String residence , String registrationDate , long clearTime) {
        this.name = name;
        this.residence = residence;
        this.registrationDate = registrationDate;
        this.clearTime = clearTime;
    }

    public long getId(){
        return id;
    }
    public String getName() {
        return name;
    }

    public String getResidence() {
        return residence;
    }

    public String getRegistrationDate() {
       return registrationDate;
    }

    public long getClearTime() {
        return clearTime;
    }

    /**
     * Sends only name, residence, registration_date, clear_time and level; id, lat and lng are
     * left out. Returns null if a put throws JSONException.
     */
    public JSONObject toJSON(){
        JSONObject json = new JSONObject();

        try {
            json.put("name",name);
            json.put("residence",residence);
            json.put("registration_date",registrationDate);
            json.put("clear_time",clearTime);
            json.put("level",level);

            return json;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

}
