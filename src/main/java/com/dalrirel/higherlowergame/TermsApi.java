package com.dalrirel.higherlowergame;

import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Downloads a pack's terms over HTTP. The constructor builds a Retrofit client with Gson
 * conversion on top of an OkHttp client. Each load enqueues a request and reports to the given
 * handler, and every call ends in exactly one handler method, either success with the parsed list
 * or failure.
 */
public class TermsApi implements IDownloadTerms {

    private IFetchTerms termFetcher;

    /**
     * useStaging selects the staging base URL, and the terms.api.url setting replaces both;
     * connecting and reading each time out after 15 seconds.
     */
    public TermsApi(Boolean useStaging) {
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("terms.api.url", useStaging ? "https://staging-api.example" : "https://api.example"))
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build();

        // Retrofit generates the IFetchTerms implementation here, so later calls share this client
        // and its timeouts.
        termFetcher = retrofit.create(IFetchTerms.class);
    }

    @Override
    public void beginLoadTermsForPack(final String packId, final IHandleTermsLoaded termsLoadHandler) {
        termFetcher.fetchTermsForPack(packId).enqueue(new Callback<List<Term>>() {
            @Override
            public void onResponse(Call<List<Term>> call, Response<List<Term>> response) {
                // Retrofit leaves the body null for non-success HTTP statuses, so error responses
                // are reported as failures rather than as empty lists.
                if (response.body() == null) {
                    termsLoadHandler.termsDidFailToLoadForPack(packId);
                } else {
                    termsLoadHandler.termsDidFinishLoadingForPack(response.body(), packId);
                }
            }

            @Override
            public void onFailure(Call<List<Term>> call, Throwable t) {
                // Reached on network errors, timeouts, or a response that cannot be converted, and
                // all of these are reported the same way.
                termsLoadHandler.termsDidFailToLoadForPack(packId);

            }
        });
    }
}
