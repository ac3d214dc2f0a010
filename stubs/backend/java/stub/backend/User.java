// Stand-in for the app server's user record, which cannot be had here. Fields that travel on the
// wire keep the API's names; the rest is what the server keeps to itself.
package stub.backend;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public final class User {
    public final long iUserId;
    public String vName, vEmailId, vISDCode, vMobileNumber, vCity, vCountry, dDOB, vWebSite;
    public String vFrontLine, vProfilePic, vQrCodeImg, vehicle, vEmoji, txAbout;
    public Integer tiGender, iVehicleTypeId, iServiceId;
    public int tiPedastrain, tiUserType = 1, tiIsProxomity = 1, iProximity = 20, tiIsAddedProfId;
    public int totalAdsCount, totalOfferCount, totalVehicleCount;
    public String vProfessionalIDPic, vFileType;
    public Long biFileSize;

    public String password;          // null for a social account without one
    public boolean registered;       // false while a social sign-in still has to finish sign-up
    public boolean verified;         // true once a verification code has matched
    public boolean social;
    public int tiIsMobile;           // channel of the verification code: 0 e-mail, 1 SMS
    public String otp;               // the code that verify-otp must match, null when none is due
    public String vDeviceToken, dbOsVersion, vDeviceName;
    public Integer tiDeviceType;
    public final Set<Long> blocked = new LinkedHashSet<>();
    public Double latitude, longitude; // last position sent over the socket

    User(long id) {
        this.iUserId = id;
    }

    /** Where a code sent by SMS goes: ISD code and number, e.g. "+79991234567". */
    public String phone() {
        return (vISDCode == null ? "" : vISDCode) + vMobileNumber;
    }

    /** The user as com.network.model.UserMasterResponseFields, with the session's access token; an unset
     *  text field is "", as the app reads its server's text fields as present. */
    public Map<String, Object> master(String accessToken, int lang) {
        String[] type = iVehicleTypeId == null ? null : Store.VEHICLE_TYPES.get(iVehicleTypeId);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("iUserId", iUserId);
        m.put("vName", SocialData.orEmpty(vName));
        m.put("vProfilePic", SocialData.orEmpty(vProfilePic));
        m.put("vAccessToken", accessToken);
        m.put("vEmailId", SocialData.orEmpty(vEmailId));
        m.put("vISDCode", SocialData.orEmpty(vISDCode));
        m.put("vMobileNumber", SocialData.orEmpty(vMobileNumber));
        m.put("vCity", SocialData.orEmpty(vCity));
        m.put("vCountry", SocialData.orEmpty(vCountry));
        m.put("dDOB", SocialData.orEmpty(dDOB));
        m.put("vWebSite", SocialData.orEmpty(vWebSite));
        m.put("vFrontLine", SocialData.orEmpty(vFrontLine));
        m.put("vQrCodeImg", SocialData.orEmpty(vQrCodeImg));
        m.put("vehicle", SocialData.orEmpty(vehicle));
        if (type != null) {
            m.put("vehicleType", lang == 2 ? type[1] : type[0]);
            m.put("vehicleTypeEn", type[0]);
            m.put("vehicleTypeRu", type[1]);
        }
        m.put("tiGender", tiGender);
        m.put("tiPedastrain", tiPedastrain);
        m.put("tiIsAddedProfId", tiIsAddedProfId);
        m.put("tiUserType", tiUserType);
        m.put("tiIsProxomity", tiIsProxomity);
        m.put("iServiceId", iServiceId);
        m.put("iProximity", iProximity);
        m.put("totalAdsCount", totalAdsCount);
        m.put("totalOfferCount", totalOfferCount);
        m.put("totalVehicleCount", totalVehicleCount);
        return m;
    }

    /** The user as a row of com.network.model.UserListResponseFields. */
    public Map<String, Object> listItem() {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("iUserId", iUserId);
        m.put("vName", SocialData.orEmpty(vName));
        m.put("vProfilePic", SocialData.orEmpty(vProfilePic));
        return m;
    }
}
