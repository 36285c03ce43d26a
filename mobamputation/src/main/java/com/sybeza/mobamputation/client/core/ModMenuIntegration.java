/*
 * Lets Mod Menu open this mod's settings screen by handing it ProxyClient.createConfigScreen as
 * the factory that builds it from a parent screen.
 */
package com.sybeza.mobamputation.client.core;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

public final class ModMenuIntegration implements ModMenuApi {
    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        return ProxyClient::createConfigScreen;
    }
}
