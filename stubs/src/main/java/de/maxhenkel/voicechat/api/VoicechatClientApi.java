// Stand-in for Simple Voice Chat's VoicechatClientApi: only the members this project uses.
package de.maxhenkel.voicechat.api;

public interface VoicechatClientApi extends VoicechatApi {
}
