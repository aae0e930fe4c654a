/*
 * Merges the key/value maps returned by a list of ParamProvider objects into one new map.
 * collect() queries the providers in list order.
 */
package com.qihoo.appupdate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 参数收集器
 */
public final class ParamCollector {
    private List<ParamProvider> providers;

    public ParamCollector() {
        providers = new ArrayList<ParamProvider>();
    }

    private ParamCollector(ParamProvider... providerArray) {
        providers = new ArrayList<ParamProvider>();
        if (providerArray != null) {
            for (int i = 0; i < providerArray.length; i++) {
                providers.add(providerArray[i]);
            }
        }
    }

    private ParamCollector addProvider(ParamProvider provider) {
        // Null providers are skipped, and so are providers already present according to equals, so
        // each one contributes only once.
        if (provider != null && !providers.contains(provider)) {
            providers.add(provider);
        }
        return this;
    }

    private ParamCollector removeProvider(ParamProvider provider) {
        providers.remove(provider);
        return this;
    }

    public final Map<String, String> collect() {
        Map<String, String> params = new HashMap<String, String>();
        for (int i = 0; i < providers.size(); i++) {
            // putAll overwrites existing keys, so a later provider wins: if one gives ver=1 and a
            // later one gives ver=2, the result holds ver=2.
            params.putAll(providers.get(i).getParams());
        }
        return params;
    }
}
