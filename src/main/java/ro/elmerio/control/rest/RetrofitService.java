/*
 * Retrofit declarations of the parking check requests, each a GET resolved against the Retrofit
 * base URL with every value passed as a string query parameter. Retrofit leaves null arguments out
 * of the query.
 */
package ro.elmerio.control.rest;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

import ro.elmerio.control.model.Checkparking;

public interface RetrofitService {

    /**
     * Queries APIControl.php with the plate, position, token, city id and app version; app and
     * operation are chosen by the caller.
     */
    @GET("APIControl.php")
    Call<Checkparking> getCheckparking(@Query("app") String app,
                                       @Query("operation") String operation,
                                       @Query("plate_number") String plate,
                                       @Query("lat") String lat,
                                       @Query("longi") String lng,
                                       @Query("token") String token,
                                       @Query("id_oras") String idOras,
                                       @Query("app_ver") String appVer);

    /**
     * Same query against index.php, with one more parameter, id_zona, placed before app_ver.
     */
    @GET("index.php")
    Call<Checkparking> getCheckparkingZone(@Query("app") String app,
                                       @Query("operation") String operation,
                                       @Query("plate_number") String plate,
                                       @Query("lat") String lat,
                                       @Query("longi") String lng,
                                       @Query("token") String token,
                                       @Query("id_oras") String idOras,
                                       @Query("id_zona") String idZona,
                                       @Query("app_ver") String appVer);
}
