// Stand-in for Simple Voice Chat's VoicechatServerStartedEvent: only the members this project uses.
package de.maxhenkel.voicechat.api.events;

import de.maxhenkel.voicechat.api.VoicechatServerApi;

public class VoicechatServerStartedEvent extends Event {
    private final VoicechatServerApi api;

    public VoicechatServerStartedEvent(VoicechatServerApi api) {
        this.api = api;
    }

    public VoicechatServerApi getVoicechat() {
        return api;
    }
}
