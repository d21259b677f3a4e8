package ro.elmerio.control.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ro.elmerio.control.Config;
import ro.elmerio.control.model.City;

public class PrnUtils {

    /**
     * Check to see if a ".prn" file is present for the specific city
     * - the file is <city_id>.prn in the app's internal files directory
     *
     * @param city - the city for which we want to check if a prn file exists
     */
    public static Boolean isPrnAvailable(Context context, City city) {
        // length() is 0 for a missing file, so a missing file and an empty file both count as
        // unavailable.
        long fileLen = getPrnFileLength(context, city);
        Log.v("PrnUtils", fileLen +"");
        return (fileLen > 0);
    }


    /**
     * Get the ".prn" file length, for specific city
     *
     * @param city - the city for which we want to return the prn file length
     * @param context - the app context
     * @return the length of the ".prn" file associated to the <city> parameter, 0 if it does not exist
     */
    private static long getPrnFileLength(Context context, City city) {
        String prnName = city.getId() + ".prn";
        File prn = new File(context.getFilesDir(), prnName);
        return prn.length();

    }


    /**
     * Function used to retrieve the input stream of the prn template, to be printed
     * - the city's prn file is <city_id>.prn in the app's internal files directory
     *
     * @param context - the app context
     * @param city    - the city for which we are printing
     * @return the input stream of the PRN file
     */

    public static InputStream getPrnInputStream(Context context, City city) throws FileNotFoundException {

        String prnFileName = city.getId() + ".prn";
        File prn;

        // In debug mode, a test.prn file from Download/TestControl/TestPRN is used when present
        String prnFolderCache = android.os.Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/TestControl/TestPRN";
        File testingFolder = new File(prnFolderCache);
        // The test file is used only in debug mode with the test folder present. Otherwise the
        // city's own file is always used.
        if (Config.isDebugMode() && testingFolder.exists() && testingFolder.isDirectory()) {
            prn = new File(prnFolderCache + "/test.prn");
            if (!prn.exists()) {
                // fall back to the city's prn in the internal files directory
                prn = new File(context.getFilesDir() + "/" + prnFileName);
            }
        } else {
            prn = new File(context.getFilesDir() + "/" + prnFileName);
        }
        // Throws FileNotFoundException when the chosen file does not exist. The caller owns and
        // must close the stream.
        return new FileInputStream(prn);
    }


    /**
     * Get the PRN file content
     *
     * @return The PRN file content to be sent for printing
     * @throws IOException
     */
    public static String getPRNFile(Context context, City city) throws IOException {
        // Lines are decoded as windows-1252 and rejoined with '\n', including after the last line.
        // Line endings in the result therefore differ from the file.
        InputStream fstream = getPrnInputStream(context, city);
        StringBuilder sb = new StringBuilder();
        String aDataRow;
        try (BufferedReader myReader = new BufferedReader(
                new InputStreamReader(fstream, "windows-1252"))) {
            while ((aDataRow = myReader.readLine()) != null) {
                sb.append(aDataRow).append('\n');
            }
            myReader.close();
        } catch (Exception e) {
            Log.e("ERR", e.getMessage());
            return "err";
        }
        return sb.toString();

    }

    /**
     * A null template or any exception gives an empty list. An empty string gives one empty entry,
     * and trailing empty entries are dropped by split.
     */
    public static List<String> getPRNList(City city) {
        List<String> prnFiles;
        try {
            // Template paths are separated by ';'
            String[] prnFilesArray = city.getTemplateAmenda().split(";");
            prnFiles = new ArrayList<>(Arrays.asList(prnFilesArray));
        } catch (Exception e) {
            prnFiles = new ArrayList<>();
        }
        return prnFiles;
    }


    public static String getPRNName(String prn){

        // Returns the file name of a prn path like "xyz/abc/name.prn", without the folders and the extension

        try {
            // Drops the last four characters, taking them to be ".prn". For example,
            // "xyz/abc/name.prn" gives "name". Names shorter than four characters, or a null path,
            // give "".
            String[] prns = prn.split("/");
            String realPrnName = prns[prns.length-1];

            return realPrnName.substring(0, realPrnName.length()-4);
        }
        catch (Exception e){
            return "";
        }
    }
}
