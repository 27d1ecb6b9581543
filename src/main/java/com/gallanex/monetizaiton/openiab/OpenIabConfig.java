/*
 * Holds the billing constants: the four product IDs queried as the catalogue, the request code
 * that ties a purchase flow to its activity result, and the store-to-public-key map given to
 * OpenIAB at setup.
 */
package com.gallanex.monetizaiton.openiab;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class OpenIabConfig {
    private OpenIabConfig() {
    }

    public static final String MINUTES_1 = "com.dalviria.madcallme.tariff1";
    public static final String MINUTES_2 = "com.dalviria.madcallme.tariff2";
    public static final String MINUTES_3 = "com.dalviria.madcallme.tariff5";
    public static final String MINUTES_4 = "com.dalviria.madcallme.tariff10";

    /**
     * Filled once by the static block below. The list is mutable, so anything added to it changes
     * what querySkuList asks for.
     */
    public static final List<String> STORE_SKUS = new ArrayList<String>();
    static{
        STORE_SKUS.add(MINUTES_1);
        STORE_SKUS.add(MINUTES_2);
        STORE_SKUS.add(MINUTES_3);
        STORE_SKUS.add(MINUTES_4);
    }

    /**
     * Passed to launchPurchaseFlow; the same value has to reach handleActivityResult for the
     * purchase listener to fire.
     */
    public static final int RC_REQUEST = 10001;

    // Google play
    public static final String GOOGLE_PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAgzvWFYgdvGv3oItl8hmk0RBoIfUHlQc3nJ6MoLOCpZ9Fc1PqRpvopWX4VYn4FMXihwr20EK99UjIR6uHh9GcpLppFQH1i8bsLk5d+ZbllndHh0hM1zO/Ulw+B12c8spyLYO+hZ5M0sIB62MlqCuKC/25TL3t3ZpU9RUojzjYTU6yMEcHJvql1o8GF6LEV0Jj7TQ59QQneelzfmejXcPGb7mgkptDogaCpZZUe+o+FTzgOhqBwr0fPTsZnWQLUepsNpuepgXBj50iLeq1tNcTl3TDDi9lzPuP+ohNbPibk1f7Fye5AHuUo90egkNnYoBYP8CVGeTL91hIZccoKRntdwIDAQAB";
    /**
     * Keyed by the same store name that getStoreName returns for GOOGLE, and read by OpenIAB
     * during initIab.
     */
    public static final Map<String, String> STORE_KEYS_MAP = new HashMap<String, String>();
    static {
        STORE_KEYS_MAP.put("com.google.play", GOOGLE_PUBLIC_KEY);
    }

}
