/*
 * Retrofit endpoint that fetches a pack's terms as a JSON list, putting the category into the
 * request path and sending fixed headers.
 */
package com.dalrirel.higherlowergame;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Path;

interface IFetchTerms {
    @Headers({"content-type: application/json",
            "apiKey: YOUR_API_KEY",
    })
    @GET("/questions/get/{category}")
    Call<List<Term>> fetchTermsForPack(@Path("category") String category);
}
