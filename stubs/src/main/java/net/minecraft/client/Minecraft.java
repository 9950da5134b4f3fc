// Stand-in for Minecraft's Minecraft: a live client singleton whose fields the host sets.
package net.minecraft.client;

import java.util.Optional;
import java.util.UUID;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.worldselection.WorldOpenFlows;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.SkinManager;
import net.minecraft.client.sounds.MusicManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.storage.LevelStorageSource;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.loading.FMLPaths;

public class Minecraft {
    private static final Minecraft instance = new Minecraft();

    public LocalPlayer f_91074_;
    public ClientLevel f_91073_;
    public MultiPlayerGameMode f_91072_;
    public HitResult f_91077_;
    public Entity f_91076_;
    public Screen f_91080_;
    public final Options f_91066_ = new Options();
    public final Font f_91062_ = new Font();
    public final GameRenderer f_91063_ = new GameRenderer(this);
    public final KeyboardHandler f_91068_ = new KeyboardHandler();
    private final Window window = new Window();
    private User user = new User("Player", new UUID(0L, 1L));
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher();
    private final EntityModelSet entityModels = new EntityModelSet();
    private final SoundManager soundManager = new SoundManager();
    private final MusicManager musicManager = new MusicManager();
    private final TextureManager textureManager = new TextureManager();
    private final SkinManager skinManager = new SkinManager();
    private ClientPacketListener connection;
    private LevelStorageSource levelSource;

    public static Minecraft m_91087_() {
        return instance;
    }

    public void m_91152_(Screen screen) {
        // Unlike Minecraft, a null screen while the player is dead does not open the death screen
        // here.
        if (screen == null && f_91073_ == null) {
            screen = new TitleScreen();
        }
        ScreenEvent.Opening event = new ScreenEvent.Opening(f_91080_, screen);
        if (screen != null && MinecraftForge.EVENT_BUS.post(event)) {
            return;
        }
        screen = screen == null ? null : event.getNewScreen();
        Screen old = f_91080_;
        if (old != null && screen != old) {
            old.m_7861_();
        }
        f_91080_ = screen;
        if (screen != null) {
            screen.m_6575_(this, window.m_85445_(), window.m_85446_());
        }
    }

    /**
     * Runs the task at once on the calling thread; Minecraft's own execute queues it for the
     * client thread when called from another thread.
     */
    public void execute(Runnable task) {
        task.run();
    }

    public Window m_91268_() {
        return window;
    }

    public User m_91094_() {
        return user;
    }

    /** Host side: the session the client plays as (the host's client player). */
    public void setUser(User user) {
        this.user = user;
    }

    public RenderBuffers m_91269_() {
        return renderBuffers;
    }

    /** Null while no player is in a world; otherwise the connection, made on first use. */
    public ClientPacketListener m_91403_() {
        if (f_91074_ == null) {
            return null;
        }
        if (connection == null) {
            connection = new ClientPacketListener();
        }
        return connection;
    }

    public EntityRenderDispatcher m_91290_() {
        return entityRenderDispatcher;
    }

    public BlockRenderDispatcher m_91289_() {
        return blockRenderer;
    }

    public EntityModelSet m_167973_() {
        return entityModels;
    }

    public SoundManager m_91106_() {
        return soundManager;
    }

    public MusicManager m_91397_() {
        return musicManager;
    }

    public TextureManager m_91097_() {
        return textureManager;
    }

    public SkinManager m_91109_() {
        return skinManager;
    }

    /** Resources are looked up on the class path under assets/<namespace>/<path>. */
    public ResourceManager m_91098_() {
        return location -> Optional.ofNullable(Minecraft.class.getClassLoader()
                .getResource("assets/" + location.m_135827_() + "/" + location.m_135815_())).map(Resource::new);
    }

    public LevelStorageSource m_91392_() {
        if (levelSource == null) {
            levelSource = new LevelStorageSource(FMLPaths.GAMEDIR.get().resolve("saves"));
        }
        return levelSource;
    }

    public WorldOpenFlows m_231466_() {
        return new WorldOpenFlows(this, m_91392_());
    }

    /** Partial tick of the frame being drawn; the stand-in draws whole ticks only. */
    public float m_91296_() {
        return 0.0F;
    }

    public boolean m_91090_() {
        return false;
    }

    public boolean m_91299_() {
        return false;
    }

    public void m_91399_() {
        m_91320_(null);
    }

    public void m_91320_(Screen screen) {
        f_91073_ = null;
        f_91074_ = null;
        f_91072_ = null;
        connection = null;
        if (screen != null) {
            m_91152_(screen);
        }
    }

    /** Quitting the game: the stand-in host decides when to stop, so this does nothing. */
    public void m_91395_() {
    }
}
