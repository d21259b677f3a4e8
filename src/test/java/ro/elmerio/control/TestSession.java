package ro.elmerio.control;

import android.content.Context;
import android.preference.PreferenceManager;

import java.util.Arrays;

import ro.elmerio.control.model.City;
import ro.elmerio.control.model.License;
import ro.elmerio.control.model.Session;

/**
 * The session an earlier login left stored: the tries and tests begin behind the login, which
 * the operator's server (a licence server) grants and its stand-in always refuses. The token
 * and the cities are the agent's in the backend stand-in's data (stubs/server).
 */
public final class TestSession {

    public static final String TOKEN = "tok-agent-7";
    public static final String PRN_URL = BuildConfig.BACKEND_URL + "/prn/";

    public static City timisoara() {
        return new City("Timisoara", "1", PRN_URL + "timisoara.prn");
    }

    public static City tgMures() {
        return new City("Tg. Mures", "2", PRN_URL + "tgmures_amenda.prn;" + PRN_URL + "tgmures_avertisment.prn");
    }

    /**
     * Stores a session with control, printer and OCR rights for these cities.
     */
    public static Session store(Context context, City... cities) {
        Session session = new Session(TOKEN, "7", "AG007", "AKIDAGENT7", "agent7-secret", "alpr-key-7");
        License licence = new License();
        licence.setControl(true);
        licence.setPrinter(true);
        licence.setOCR(true);
        session.setLicence(licence);
        session.setCities(Arrays.asList(cities));
        session.create(PreferenceManager.getDefaultSharedPreferences(context));
        return session;
    }
}
