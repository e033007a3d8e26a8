/*
 * Checks that SerializationUtils reads and writes types that need special handling. These are a
 * served feed with nested entries, an entry stored inside an ImageHolder, an android Uri, and a
 * value written under an interface type. In the feed, an entry's type is given either as an object
 * with a value or as a plain upper-case string.
 */
package com.calletro.util.serialization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.calletro.atom.model.APAtomEntry;
import com.calletro.atom.model.APAtomFeed;
import com.calletro.loader.image.ImageLoader.ImageHolder;
import com.calletro.util.UrlScheme.DefaultUrlSchemePolicy;
import com.calletro.util.UrlScheme.UrlSchemePolicyI;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SerializationUtilsTest {

    @Test
    public void aServedFeedReadsAsNestedFeedsAndTypedEntriesAndRoundTrips() {
        String served = "{\"type\":{\"value\":\"feed\"},\"title\":\"Top\",\"entry\":["
                + "{\"type\":{\"value\":\"video\"},\"id\":\"v1\"},"
                + "{\"type\":\"FEED\",\"id\":\"f2\",\"entry\":[{\"type\":{\"value\":\"article\"},\"id\":\"a3\"}]}]}";

        // Read through the base type APAtomEntry. The outer "feed" type should give an APAtomFeed,
        // and the second entry's plain "FEED" type should give a nested feed holding an article.
        APAtomEntry read = SerializationUtils.fromJson(served, APAtomEntry.class);
        // the favourites store keeps an entry inside an image holder
        ImageHolder holder = new ImageHolder("Top", "top", "http://img/top");
        // The entry is stored with its class name so it comes back as that concrete class after
        // the holder goes through JSON.
        holder.setSerializable("model_key", read, read.getClass().getName());
        ImageHolder again = SerializationUtils.fromJson(SerializationUtils.toJson(holder), ImageHolder.class);

        // The same checks run on the entry read directly and on the copy that made a toJson and
        // fromJson round trip inside the holder.
        for (APAtomEntry entry : new APAtomEntry[]{read, (APAtomEntry) again.getSerializable("model_key")}) {
            APAtomFeed feed = (APAtomFeed) entry;
            assertEquals("Top", feed.getTitle());
            assertEquals(APAtomEntry.Type.VIDEO, feed.getEntries().get(0).getType());
            APAtomFeed inner = (APAtomFeed) feed.getEntries().get(1);
            assertEquals(APAtomEntry.Type.ARTICLE, inner.getEntries().get(0).getType());
        }
    }

    @Test
    public void urisAndInterfaceTypedValuesRoundTrip() {
        Uri uri = Uri.parse("calletro://present?screen_id=42&title=a%20b");
        String json = SerializationUtils.toJson(uri, Uri.class);
        // The Uri is written as one JSON string equal to its text form, not as an object of its
        // fields.
        assertEquals(uri.toString(), JsonParser.parseString(json).getAsString());
        // Reading the Uri back keeps its encoding, so the title parameter decodes %20 to a space
        // and gives "a b".
        assertEquals("a b", SerializationUtils.fromJson(json, Uri.class).getQueryParameter("title"));

        // Written with the interface as the declared type. Reading through the interface must
        // still give the concrete class.
        String policy = SerializationUtils.toJson(new DefaultUrlSchemePolicy(), UrlSchemePolicyI.class);
        assertTrue(SerializationUtils.fromJson(policy, UrlSchemePolicyI.class) instanceof DefaultUrlSchemePolicy);
    }
}
