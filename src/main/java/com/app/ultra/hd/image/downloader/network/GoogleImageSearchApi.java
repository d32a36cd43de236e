/*
 * Fetches image search results and search suggestions over HTTP from a base URL set by a system
 * property. getImagesFromGoogle turns a SearchQuery and a 1-based page into a search URL with
 * optional filters and sends it with fixed browser headers on a lazily built shared client. It
 * then parses each .rg_meta element of the HTML as JSON and maps it to a GoogleSearchResult.
 * getSuggestionList reads suggestions from a JSON completion response using a client of its own.
 * Request and parsing failures give an empty list from the first method and null from the second.
 */
package com.app.ultra.hd.image.downloader.network;

import android.text.Html;
import android.util.Log;

import com.app.ultra.hd.image.downloader.ui.models.GoogleSearchApiResponse;
import com.app.ultra.hd.image.downloader.ui.models.GoogleSearchResult;
import com.app.ultra.hd.image.downloader.ui.models.SearchQuery;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Objects;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class GoogleImageSearchApi {

    private static OkHttpClient okHttpClient;

    /**
     * System property holding the image search service's base URL (scheme, host and port); both
     * calls read it.
     */
    public static final String BASE_URL_PROPERTY = "image.search.base.url";

    /**
     * The property is read on every call, so a change applies to the next request; when it is
     * unset, the public Google host is used.
     */
    private static String baseUrl() {
        return System.getProperty(BASE_URL_PROPERTY, "https://www.google.com");
    }

    /**
     * Builds the client on the first image search and returns that same instance afterwards;
     * getSuggestionList does not use it.
     */
    private static OkHttpClient okHttpClientInstance() {
        if (okHttpClient != null) return okHttpClient;
        okHttpClient = new OkHttpClient.Builder().build();
        return okHttpClient;
    }

    public static ArrayList<GoogleSearchResult> getImagesFromGoogle(SearchQuery query, int pageNum) {

        // pageNum is 1-based. Page 1 sends ijn=0 and start=0, and page 3 sends ijn=2 and start=200.
        int start = pageNum - 1;

        Log.d("imagesearch", " pages num " + start + " query " + query.getQuery() + " size " + query.getSize() + " color " + query.getColor() + " type " + query.getType());


        // The async value is added pre-encoded, so its colons and commas go into the URL as
        // written, while q is percent-encoded by the builder.
        HttpUrl.Builder url = HttpUrl.get(baseUrl()).newBuilder()
                .addPathSegment("search")
                .addQueryParameter("q", query.getQuery())
                .addQueryParameter("tbm", "isch")
                .addQueryParameter("hl", "en")
                .addQueryParameter("ijn", String.valueOf(start))
                .addQueryParameter("start", String.valueOf(start * 100))
                .addQueryParameter("asearch", "ichunk")
                .addQueryParameter("yv", "3")
                .addEncodedQueryParameter("async", "_id:rg_s,_pms:qs,_fmt:pc");

        // A tbs parameter of rimg: is always sent; selected filters are added later as a second
        // tbs parameter and do not replace it.
        String tbs = "rimg:";
        url.addEncodedQueryParameter("tbs", tbs);
        ArrayList<String> list = new ArrayList<>();
        // These checks run before the try, so a null color, size or type throws to the caller; an
        // empty string means the filter is unset.
        if (!query.getColor().isEmpty()) {
            list.add(query.getColor());
        }
        if (!query.getSize().isEmpty()) {
            list.add(query.getSize());
        }
        if (!query.getType().isEmpty()) {
            list.add(query.getType());
        }

        // Selected filters are sent as one comma-separated "tbs" value
        if (list.size() > 0) {
            // Joins in the order color, size, type: with color c and type t set and size empty,
            // the value is c,t with no trailing comma.
            tbs = "";
            for (int i = 0; i < list.size(); i++) {
                tbs = tbs + list.get(i);
                if (i != list.size() - 1) {
                    tbs = tbs + ",";
                }
            }
            url.addQueryParameter("tbs", tbs);
        }

        try {
            Response response = okHttpClientInstance().newCall(new Request.Builder()
                    .url(url.build())
                    .get()
                    .header("User-Agent", "Mozilla/5.0 (Linux; Android 6.0; Nexus 5 Build/MRA58N) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/66.0.3359.181 Mobile Safari/537.36")
                    .header("Referer", "https://www.google.co.jp")
                    .build()).execute();

            String body = response.body().string();

            Document document;
            ArrayList<GoogleSearchResult> results = new ArrayList<>();

            // A non-success status returns the empty list rather than throwing.
            if (response.isSuccessful()) {

                // Each ".rg_meta" element holds the JSON metadata of one image
                document = Jsoup.parse(body);
                Elements rg_meta = document.select("body").select(".rg_meta");

                for (Element meta : rg_meta) {
                    Gson gson = new Gson();
                    // The element's text is parsed by Gson as one GoogleSearchApiResponse.
                    GoogleSearchApiResponse googleSearchApiResponse = gson.fromJson(meta.select(".rg_meta").get(0).text(), GoogleSearchApiResponse.class);

                    GoogleSearchResult googleSearchResult = new GoogleSearchResult();

                    googleSearchResult.title = Html.fromHtml(googleSearchApiResponse.pt).toString();
                    // Integer.valueOf throws on a missing or non-numeric value, which abandons the
                    // whole page and returns an empty list through the catch.
                    googleSearchResult.height = Integer.valueOf(googleSearchApiResponse.oh);
                    googleSearchResult.width = Integer.valueOf(googleSearchApiResponse.ow);
                    googleSearchResult.thumbnailUrl = googleSearchApiResponse.tu;
                    googleSearchResult.format = googleSearchApiResponse.ity;
                    // sourceUrl and imageUrl are both filled from the same id field.
                    googleSearchResult.sourceUrl = googleSearchApiResponse.id;
                    googleSearchResult.originalUrl = googleSearchApiResponse.ou;
                    googleSearchResult.websiteUrl = googleSearchApiResponse.ru;
                    googleSearchResult.imageUrl = googleSearchApiResponse.id;
                    results.add(googleSearchResult);
                }
            }

            Log.d("imagesearch", "Result" + results.size());

            return results;

        } catch (Throwable t) {
            // Because Throwable is caught, network errors, malformed JSON and bad numbers all
            // reach the caller as an empty page.
            Log.d("imagesearch", "Exception" + t.getMessage());
            return new ArrayList<>();
        }


    }


    public static ArrayList<String> getSuggestionList(String text) {

        try {
            OkHttpClient client = new OkHttpClient();

            Request request = new Request.Builder()
                    .url(baseUrl() + "/complete/search?hl=en&output=firefox&q=" + URLEncoder.encode(text, "utf-8"))
                    .get()
                    .build();

            Response response = client.newCall(request).execute();
            // A non-2xx status becomes an IOException, which the catch below swallows.
            if (!response.isSuccessful()) {
                response.close();
                throw new IOException("bad http status code:" +
                        response.code());
            }
            String body = Objects.requireNonNull(response.body()).string();
            Objects.requireNonNull(response.body()).close();


            // Expects a JSON array whose second element is an array of strings: a body of
            // ["cat",["cat","cats"]] yields the list cat, cats.
            JsonArray suggestionArray = new JsonParser().parse(body).getAsJsonArray().get(1).getAsJsonArray();
            ArrayList<String> suggestions = new ArrayList<>();
            for (JsonElement jsonElement : suggestionArray) {
                suggestions.add(jsonElement.getAsString());
            }
            return suggestions;
        } catch (Throwable throwable) {

        }
        // Any failure returns null rather than an empty list, so callers must check for null.
        return null;
    }

}
