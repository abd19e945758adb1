/*
 * Pins the ranking and grouping rules of DortadorAPI's variant helpers and of the Variant and
 * ShowItem price methods. It builds Variant objects from short specs through Gson. Each spec
 * becomes both the variant's id and its data, so results are compared as lists of the specs that
 * went in. The cases cover the lowest price per access type, the order of purchase-priced,
 * rent-only and unpriced variants, per-episode grouping, a cap of six free episode variants, the
 * cheapest HD variant per episode, and provider name and logo lookup.
 */
package com.dortador.seekr;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.dortador.seekr.API.DortadorAPI;
import com.dortador.seekr.model.DortadorModel.ShowItem;
import com.dortador.seekr.model.DortadorModel.Variant;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules the Free, Download and Subscribe sections rest on. */
@RunWith(RobolectricTestRunner.class)
public class VariantRulesTest {

    /** name:access:parent[:type=price,...], e.g. "Amazon:purchase:7:rent=3.99,purchase=9.99". */
    private static Variant variant(String spec) {
        // A spec without a fourth part gives a variant with no formats.
        String[] part = spec.split(":");
        StringBuilder formats = new StringBuilder();
        if (part.length > 3) {
            // For example, "rent=3.99,purchase=9.99" becomes two formats, rent at 3.99 and
            // purchase at 9.99, both HD. Only the hand-built variant further down is SD.
            for (String format : part[3].split(",")) {
                String[] kv = format.split("=");
                formats.append(formats.length() == 0 ? "" : ",")
                        .append("{\"type\":\"").append(kv[0]).append("\",\"format\":\"HD\",\"price\":\"").append(kv[1]).append("\"}");
            }
        }
        // The whole spec is the id, so ids() returns the specs. Source is the name lowercased, and
        // parent is left unquoted so it parses as a number.
        return new Gson().fromJson("{\"id\":\"" + spec + "\",\"display_name\":\"" + part[0] + "\",\"source\":\"" + part[0].toLowerCase()
                + "\",\"access_type\":\"" + part[1] + "\",\"parent\":" + part[2] + ",\"formats\":[" + formats + "]}", Variant.class);
    }

    private static ArrayList<Variant> variants(String... specs) {
        ArrayList<Variant> list = new ArrayList<Variant>();
        for (String spec : specs) list.add(variant(spec));
        return list;
    }

    /**
     * Keeps null entries as null, so a result can show an episode with no variant.
     */
    private static List<String> ids(List<Variant> list) {
        List<String> ids = new ArrayList<String>();
        for (Variant v : list) ids.add(v == null ? null : v.getId());
        return ids;
    }

    @Test
    public void minPriceIsTheLowestOfThatAccessType() {
        Variant v = variant("Vudu:purchase:1:rent=3.99,rent=2.99,purchase=9.99");
        // Rent has two prices and the lower one, 2.99, wins. An access type with no format, or a
        // variant with no formats at all, gives -1.
        assertEquals(2.99f, v.getMinPrice("rent"), 0);
        assertEquals(9.99f, v.getMinPrice("purchase"), 0);
        assertEquals(-1f, v.getMinPrice("subscription"), 0);
        assertEquals(-1f, variant("Vudu:free:1").getMinPrice("rent"), 0);
    }

    @Test
    public void sortedVariantsPutPurchasePricesFirstThenRentOnlyThenUnpriced() {
        ArrayList<Variant> vars = variants("Vudu:purchase:1:rent=1.99", "iTunes:purchase:1:purchase=12.99",
                "Netflix:subscription:1", "Hulu:purchase:1", "Amazon:purchase:1:purchase=12.99",
                "Google:purchase:1:purchase=9.99,rent=0.99", "Crackle:purchase:1:rent=0.99");
        // Expected order: variants with a purchase price first, by that price (Google at 9.99,
        // then the 12.99 tie with Amazon before iTunes). Rent-only variants follow by rent price
        // (Crackle 0.99, then Vudu 1.99), and Hulu with no price comes last. The subscription
        // variant is absent.
        assertEquals(Arrays.asList("Google:purchase:1:purchase=9.99,rent=0.99", "Amazon:purchase:1:purchase=12.99",
                "iTunes:purchase:1:purchase=12.99", "Crackle:purchase:1:rent=0.99", "Vudu:purchase:1:rent=1.99",
                "Hulu:purchase:1"), ids(DortadorAPI.getSortedVariants(vars)));
    }

    @Test
    public void episodesKeepTheirCheapestPurchasesWithAmazonFirstInEachBlock() {
        ArrayList<Variant> vars = variants("iTunes:purchase:1:purchase=1.99", "Vudu:purchase:1:purchase=2.99",
                "Amazon:purchase:1:purchase=1.99", "iTunes:purchase:2:purchase=2.49", "Amazon:purchase:2:purchase=2.49",
                "Netflix:subscription:3");
        // For episodes 1 and 2 only the variants at the lowest purchase price stay, so Vudu at
        // 2.99 drops from episode 1, and Amazon leads each tie. Episode 3 has only a subscription
        // variant and adds nothing.
        assertEquals(Arrays.asList("Amazon:purchase:1:purchase=1.99", "iTunes:purchase:1:purchase=1.99",
                "Amazon:purchase:2:purchase=2.49", "iTunes:purchase:2:purchase=2.49"),
                ids(DortadorAPI.getSortedEpisodesVariants(vars, new ArrayList<Integer>(Arrays.asList(1, 2, 3)))));
    }

    @Test
    public void episodeVariantsByAccessTypeGroupPerEpisodeAndCapFreeAtSix() {
        ArrayList<Variant> vars = variants("Hulu:subscription:2", "Netflix:subscription:1", "Amazon:subscription:2");
        // Results follow the episode list, 1 then 2. Within episode 2, Amazon goes before Hulu
        // even though Hulu came first.
        assertEquals(Arrays.asList("Netflix:subscription:1", "Amazon:subscription:2", "Hulu:subscription:2"),
                ids(DortadorAPI.getEpisodesVariantsByAccessType("subscription", vars, new ArrayList<Integer>(Arrays.asList(1, 2)))));

        ArrayList<Variant> free = new ArrayList<Variant>();
        ArrayList<Integer> episodes = new ArrayList<Integer>();
        for (int e = 1; e <= 4; e++) {
            free.addAll(variants("Crackle:free:" + e, "Vudu:free:" + e));
            episodes.add(e);
        }
        // Four episodes with two free variants each make 8, cut to 6.
        assertEquals(6, DortadorAPI.getEpisodesVariantsByAccessType("free", free, episodes).size());
    }

    @Test
    public void showEpisodesTakeTheirCheapestHdVariantOrNullWhenTheyHaveNone() {
        ShowItem show = new Gson().fromJson("{\"episodes\":{\"1\":{\"id\":1,\"episode_number\":1},"
                + "\"2\":{\"id\":2,\"episode_number\":2}}}", ShowItem.class);
        Variant sdOnly = new Gson().fromJson("{\"id\":\"sd\",\"access_type\":\"rent\",\"parent\":1,"
                + "\"formats\":[{\"type\":\"rent\",\"format\":\"SD\",\"price\":\"0.99\"}]}", Variant.class);
        show.setEpisodesVariants(new Variant[] {variant("Vudu:rent:1:rent=3.99"), sdOnly,
                variant("iTunes:rent:1:rent=2.99"), variant("Amazon:purchase:2:purchase=9.99")});
        // Episode 1 has rent variants at 3.99, 0.99 and 2.99. The 0.99 one is SD and is passed
        // over, so 2.99 wins. Episode 2 has only a purchase variant, so its slot is null.
        assertEquals(Arrays.asList("iTunes:rent:1:rent=2.99", null),
                ids(Arrays.asList(show.getSortedEpisodesVariants("rent"))));
    }

    @Test
    public void providerHelpersListEachNameOnceAndPickItsLogo() {
        ArrayList<Variant> vars = variants("Google Play:purchase:1", "Amazon:purchase:1", "Google Play:free:2", "Play:free:2");
        vars.add(null);
        // Names are listed once each in first-seen order, and the null entry is skipped. The
        // joined string leaves out Play, whose only variant is free.
        assertEquals(Arrays.asList("Google Play", "Amazon", "Play"), DortadorAPI.getProviders(vars));
        assertEquals("Google Play,Amazon", DortadorAPI.getProvidersString(vars));
        vars.remove(null);
        // Episodes are taken in the given order, 2 then 1, so episode 2's names come before
        // Amazon. Google Play appears in both episodes and is listed once.
        assertEquals(Arrays.asList("Google Play", "Play", "Amazon"),
                DortadorAPI.getAllEpisodesVariantsProviders(vars, new ArrayList<Integer>(Arrays.asList(2, 1))));

        Activity activity = Robolectric.buildActivity(Activity.class).get();
        // The Amazon Video name maps to the Amazon logo, and a name with no logo of its own gets
        // logo_other.
        assertEquals(R.drawable.logo_amazon, DortadorAPI.getProviderIcon(activity, "Amazon Video"));
        assertEquals(R.drawable.logo_google_play, DortadorAPI.getProviderIcon(activity, "Google Play"));
        assertEquals(R.drawable.logo_other, DortadorAPI.getProviderIcon(activity, "Crackle"));
    }
}
