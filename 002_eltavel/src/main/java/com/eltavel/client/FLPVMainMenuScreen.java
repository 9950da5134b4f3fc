/*
 * Builds the team play menu: a squad panel on the left, then role selection, spawn selection and
 * squad settings in the middle, and a zoomable tactical map on the right. Each frame,
 * renderMenuContent lays out the three columns and refills clickTargets with one Runnable per
 * drawn button, then draws modal dialogs on top. The mouse handlers run the first target that
 * contains the cursor, so a click acts on the layout drawn in the previous frame. Text buffers,
 * focus flags, kick, transfer and rename modes, map zoom and pan, hover references and
 * context-menu state are fields shared by rendering and input. Game state is read from
 * FLPVClientData, and user actions become request packets sent over FLPVNetwork.CHANNEL.
 */
package com.eltavel.client;

import com.eltavel.client.gui.menu.FLPVMenusDesign;
import com.eltavel.client.gui.menu.FLPVTitleBaseScreen;
import com.eltavel.client.gui.menu.FLPVTopBar;
import com.eltavel.client.ui.FLPVMapPlayerMarker;
import com.eltavel.data.CapturePoint;
import com.eltavel.data.FLPVKitBranch;
import com.eltavel.data.FLPVKitsCommon;
import com.eltavel.data.FLPVSettings;
import com.eltavel.data.FLPVSquadMember;
import com.eltavel.data.FLPVSquadSnapshot;
import com.eltavel.data.FLPVSquadSummary;
import com.eltavel.data.FLPVStructures;
import com.eltavel.data.FLPVTeam;
import com.eltavel.data.MapLine;
import com.eltavel.data.MapLinePoint;
import com.eltavel.data.MapMarker;
import com.eltavel.data.MapMarkerType;
import com.eltavel.data.MarkerTtl;
import com.eltavel.network.ElementDeleteRequestPacket;
import com.eltavel.network.FLPVNetwork;
import com.eltavel.network.KitCountsRequestPacket;
import com.eltavel.network.KitSelectRequestPacket;
import com.eltavel.network.LeaderInfo;
import com.eltavel.network.LineCreateRequestPacket;
import com.eltavel.network.MarkerCreateRequestPacket;
import com.eltavel.network.SpawnRequestPacket;
import com.eltavel.network.SquadActionRequestPacket;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import org.lwjgl.glfw.GLFW;

/**
 * Draws in a canvas whose width is f_96543_ divided by getScale(); the tooltip and context-menu
 * code treats 1080 as that canvas's bottom edge.
 */
public final class FLPVMainMenuScreen extends FLPVTitleBaseScreen {

    /**
     * One slot in the six-column role grid. Row 0 holds the branch headers, which have a null
     * kitName; the rows below hold the named kits of the branch in the same column.
     */
    public static class KitGridCell {
        public final int row, col;
        public final ResourceLocation icon;
        public final String kitName;
        public final FLPVKitBranch branch;
        public final boolean isCategoryHeader;

        public KitGridCell(int row, int col, int iconId, String kitName, FLPVKitBranch branch, boolean isCategoryHeader) {
            this.row = row;
            this.col = col;
            // The icon path comes straight from iconId, so iconId 4 resolves to
            // flpv:textures/gui/icons/ic4.png; getRoleIcon maps role names to the same files, and
            // the two tables must agree.
            this.icon = ResourceLocation.fromNamespaceAndPath("flpv", "textures/gui/icons/ic" + iconId + ".png");
            this.kitName = kitName;
            this.branch = branch;
            this.isCategoryHeader = isCategoryHeader;
        }
    }

    /**
     * A spawn choice of one of three kinds: main base, a captured point identified by its letter,
     * or the squad leader. Base and leader entries store (char) 0 as the letter.
     */
    public static class SpawnSelection {
        private final boolean base;
        private final char pointLetter;
        private final boolean leader;
        private final String label;

        public static SpawnSelection base(String label) {
            return new SpawnSelection(true, (char) 0, false, label);
        }

        public static SpawnSelection point(char pointLetter, String label) {
            return new SpawnSelection(false, pointLetter, false, label);
        }

        public static SpawnSelection leader(String label) {
            return new SpawnSelection(false, (char) 0, true, label);
        }

        private SpawnSelection(boolean base, char pointLetter, boolean leader, String label) {
            this.base = base;
            this.pointLetter = pointLetter;
            this.leader = leader;
            this.label = label;
        }

        public boolean isBase() {
            return base;
        }

        public boolean isPoint() {
            // Needs a non-zero letter, so an entry built with (char) 0 that is neither base nor
            // leader reports no kind at all.
            return !base && !leader && pointLetter != (char) 0;
        }

        public char pointLetter() {
            return pointLetter;
        }

        public boolean isLeader() {
            return leader;
        }

        public String label() {
            return label;
        }
    }

    /**
     * A clickable rectangle registered while a button is drawn; its action runs from
     * onMenuMouseClicked.
     */
    private static class ClickTarget {
        final int x, y, w, h;
        final Runnable action;

        ClickTarget(int x, int y, int w, int h, Runnable action) {
            this.x = x;
            this.y = y;
            this.w = w;
            this.h = h;
            this.action = action;
        }

        /**
         * Edges are inclusive on all four sides, so a point on a border shared by two targets hits
         * whichever target was registered first.
         */
        boolean contains(double mx, double my) {
            return mx >= x && mx <= x + w && my >= y && my <= y + h;
        }
    }

    /**
     * gridCells is filled once by the constructor, spawns is rebuilt on every open, and
     * clickTargets is cleared at the start of every frame and refilled while drawing.
     */
    private final List<KitGridCell> gridCells = new ArrayList<>();
    private final List<SpawnSelection> spawns = new ArrayList<>();
    private final List<ClickTarget> clickTargets = new ArrayList<>();

    /**
     * The locally chosen kit. It starts from the server's current selection and is sent with
     * KitSelectRequestPacket whenever a grid cell is clicked and again when the spawn button is
     * pressed.
     */
    private String selectedKitName = null;
    private FLPVKitBranch selectedKitBranch = null;
    /**
     * Recomputed by the center column on every frame while in a squad; renderMenuContent draws the
     * kit tooltip from it.
     */
    private String hoveredKitName = null;

    private SpawnSelection selectedSpawn = SpawnSelection.base("ГЛАВНАЯ БАЗА");

    /**
     * squadNameFocused and renameFocused route typed characters and keys to their buffers. The
     * click handler clears both before it runs targets, so clicking anywhere except an input box
     * drops focus.
     */
    private String squadNameInput = "";
    private boolean squadNameFocused = false;
    /**
     * kickMode and transferMode replace the labels on member rows with action buttons; the
     * settings toggles turn one on and the other off, so at most one is active.
     */
    private boolean kickMode = false;
    private boolean transferMode = false;
    private boolean renameMode = false;
    private String renameInput = "";
    private boolean renameFocused = false;
    private String selectedSquadMember = null;

    /**
     * Index of the first visible spawn row. The center column clamps it to 0..size-2 every frame,
     * because the spawn list can shrink between opens.
     */
    private int spawnScrollIndex = 0;
    /**
     * Bounds of the spawn panel, written during rendering so onMenuMouseScrolled can tell whether
     * the wheel is over the spawn list.
     */
    private int panel2X = 0, panel2Y = 0, panel2W = 0, panel2H = 0;

    /**
     * mapContextX/Y are the screen position of the right-click. mapContextWorldX/Z hold the world
     * position under it, so the danger marker is placed there even after the menu has closed and
     * the input modal is open.
     */
    private boolean showMapContextMenu = false;
    private int mapContextX = 0;
    private int mapContextY = 0;
    private double mapContextWorldX = 0.0;
    private double mapContextWorldZ = 0.0;
    private boolean showDangerInput = false;
    private String dangerInputText = "";

    /**
     * Pending arrow points are stored in world coordinates, so panning or zooming while drawing
     * keeps them attached to the terrain.
     */
    private boolean drawingArrowMode = false;
    private final List<MapLinePoint> pendingArrowPoints = new ArrayList<>();

    /**
     * Recomputed every frame except while the context menu is open. This freezes the element under
     * the cursor at the moment of the right-click so that "delete" removes that element.
     */
    private MapMarker hoveredMarkerRef = null;
    private MapLine hoveredLineRef = null;

    private MapMarker contextMenuMarkerRef = null;
    private MapLine contextMenuLineRef = null;

    /**
     * Set when the squad owner tries to leave; it blocks all clicks until the warning's button is
     * pressed.
     */
    private boolean showLeaderLeaveWarning = false;

    /**
     * Timestamp of the last open, which drives the 200 ms pop-in scale of the whole menu.
     */
    private long screenOpenTime = 0;

    /**
     * Fade values for the two modals; they are stepped toward the visibility flags every frame so
     * each modal fades out after its flag is cleared.
     */
    private float leaderLeaveWarningAlpha = 0.0f;
    private float dangerInputAlpha = 0.0f;

    /**
     * Per-button hover fade values keyed by a fixed string such as "warn_ok", so every button
     * animates on its own.
     */
    private final Map<String, Float> buttonHovers = new HashMap<>();

    /**
     * Each call moves the stored value for the key toward 1 when active or 0 when not, with factor
     * 0.2, and stores the result, so hover colors blend over several frames instead of switching
     * at once.
     */
    private float getHover(String key, boolean active) {
        float cur = buttonHovers.getOrDefault(key, 0.0f);
        cur = Mth.m_14179_(0.2f, cur, active ? 1.0f : 0.0f);
        buttonHovers.put(key, cur);
        return cur;
    }

    /**
     * mapZoom follows targetZoom with factor 0.2 on every frame for a smooth zoom; only the scroll
     * handler changes targetZoom, within 1.0 to 4.0.
     */
    private double mapZoom = 1.0;
    private double targetZoom = 1.0;
    /**
     * Pan offsets in screen pixels from the centered map position; rendering and dragging both
     * keep them within plus or minus half of the zoomed overflow.
     */
    private double mapPanX = 0.0;
    private double mapPanY = 0.0;

    /**
     * mapDragging starts on a left click inside the map and ends on release; panning uses the drag
     * deltas passed to the drag handler.
     */
    private boolean mapDragging = false;
    private int lastDragMouseX = 0;
    private int lastDragMouseY = 0;

    /**
     * The starting values equal the layout for a 1920x1080 canvas: the third column starts at
     * 40+440+24+440+24 = 968, is 1920-968-40 = 912 wide and 1080-118-36 = 926 high. Rendering
     * overwrites them every frame before the scroll handler reads them.
     */
    private int mapBoxX = 968;
    private int mapBoxY = 118;
    private int mapBoxW = 912;
    private int mapBoxH = 926;
    /**
     * Inset between the map box and the map image; it leaves room for the A-J column letters above
     * and the 1-10 row numbers to the left.
     */
    private static final int MAP_PAD = 28;

    private boolean mapPlayerCenterPending = true;

    /**
     * Builds the fixed grid: row 0 has a header for each of the six branches, and the named kits
     * sit below their branch column. Command and Elite have one kit, Engineering, Recon and
     * Assault have two, and Support has three, which go down to row 3.
     */
    public FLPVMainMenuScreen() {
        super(Component.m_237113_("FrontPole Main"), FLPVTopBar.NavTab.PLAY);
        gridCells.add(new KitGridCell(0, 0, 16, null, FLPVKitBranch.COMMAND, true));
        gridCells.add(new KitGridCell(0, 1, 8, null, FLPVKitBranch.ENGINEERING, true));
        gridCells.add(new KitGridCell(0, 2, 1, null, FLPVKitBranch.SUPPORT, true));
        gridCells.add(new KitGridCell(0, 3, 18, null, FLPVKitBranch.RECON, true));
        gridCells.add(new KitGridCell(0, 4, 17, null, FLPVKitBranch.ASSAULT, true));
        gridCells.add(new KitGridCell(0, 5, 3, null, FLPVKitBranch.ELITE, true));
        gridCells.add(new KitGridCell(1, 0, 4, "КОМАНДИР", FLPVKitBranch.COMMAND, false));
        gridCells.add(new KitGridCell(1, 1, 6, "Инженер", FLPVKitBranch.ENGINEERING, false));
        gridCells.add(new KitGridCell(1, 2, 12, "Анти-танк", FLPVKitBranch.SUPPORT, false));
        gridCells.add(new KitGridCell(1, 3, 14, "Разведчик", FLPVKitBranch.RECON, false));
        gridCells.add(new KitGridCell(1, 4, 5, "Штурмовик", FLPVKitBranch.ASSAULT, false));
        gridCells.add(new KitGridCell(1, 5, 10, "Элита", FLPVKitBranch.ELITE, false));
        gridCells.add(new KitGridCell(2, 1, 9, "Артилерист", FLPVKitBranch.ENGINEERING, false));
        gridCells.add(new KitGridCell(2, 2, 2, "Медик", FLPVKitBranch.SUPPORT, false));
        gridCells.add(new KitGridCell(2, 3, 13, "Снайпер", FLPVKitBranch.RECON, false));
        gridCells.add(new KitGridCell(2, 4, 15, "Пулемётчик", FLPVKitBranch.ASSAULT, false));
        gridCells.add(new KitGridCell(3, 2, 11, "Гранатомётчик", FLPVKitBranch.SUPPORT, false));
    }

    /**
     * Opens a new menu only when f_91073_ and f_91074_ are set and f_91080_ is null. Because of
     * the short-circuit &&, the pending open request is consumed only once the player has a team,
     * so a request made before that stays queued.
     */
    public static void openPendingIfNeeded() {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ != null && minecraft.f_91074_ != null && minecraft.f_91080_ == null) {
            if (com.eltavel.client.FLPVClientData.hasTeam() && com.eltavel.client.FLPVClientData.consumeMainMenuOpenRequest()) {
                minecraft.m_91152_(new com.eltavel.client.FLPVMainMenuScreen());
            }
        }
    }

    /**
     * Runs when the screen opens: it starts the open animation, clears the autobalance notice
     * flag, requests kit counts and rebuilds the spawn list from current capture points and
     * structures.
     */
    @Override
    public void m_7856_() {
        super.m_7856_();
        this.screenOpenTime = System.currentTimeMillis();
        FLPVClientData.showAutobalanceNotice = false;
        // isKitAvailable reads per-kit counts from FLPVClientData.kitCounts(), which is why the
        // counts are requested each time the menu opens.
        FLPVNetwork.CHANNEL.sendToServer(new KitCountsRequestPacket(true));

        // Seeds the grid selection from the server's current kit, so the cell for that kit is
        // highlighted on open.
        com.eltavel.data.FLPVKitSelection serverSelection = FLPVClientData.kit();
        if (serverSelection != null) {
            this.selectedKitName = serverSelection.kitName();
            this.selectedKitBranch = serverSelection.branch();
        }

        // The main base always comes first, so the list is never empty and index 0 is always a
        // valid spawn.
        spawns.clear();
        spawns.add(SpawnSelection.base("ГЛАВНАЯ БАЗА"));
        for (com.eltavel.data.CapturePoint pt : FLPVClientData.points()) {
            // Only points owned by the local team qualify. Any team other than RED is compared
            // with the BLUE owner.
            if (pt.owner() == (FLPVClientData.localTeam() == FLPVTeam.RED ? CapturePoint.Owner.RED : CapturePoint.Owner.BLUE)) {
                boolean hasRadio = false;
                double px = pt.x();
                double pz = pt.z();
                double r = pt.radius();
                // A point becomes a spawn only if a completed RADIO structure lies inside its
                // radius, tested with squared distances. Example: point (100,100) with radius 20
                // and a radio at (110,115) give 100+225 = 325, which is at most 400, so the point
                // is included.
                for (FLPVClientData.PlacedStructure placed : FLPVClientData.placedStructures()) {
                    if (placed.structureOrdinal() == FLPVStructures.RADIO.ordinal() && placed.complete()) {
                        double dx = px - placed.x();
                        double dz = pz - placed.z();
                        if (dx * dx + dz * dz <= r * r) {
                            hasRadio = true;
                            break;
                        }
                    }
                }
                if (hasRadio) {
                    spawns.add(SpawnSelection.point(pt.letter(), "ТОЧКА " + Character.toUpperCase(pt.letter()) + " (150 MS)"));
                }
            }
        }
        // A leader spawn is added only for a non-blank leader name; it is stored with letter 0.
        String leader = FLPVClientData.getOwnSquadLeaderName();
        if (leader != null && !leader.isBlank()) {
            spawns.add(SpawnSelection.leader("ЛИДЕР ОТРЯДА (" + leader + ")"));
        }

        // Resets zoom and pan so every open starts with the whole map in view.
        applyAutoMapFit();
    }

    /**
     * Zoom 1 with zero pan makes the map image exactly fill the inner map area.
     */
    private void applyAutoMapFit() {
        this.mapZoom = 1.0;
        this.targetZoom = 1.0;
        this.mapPanX = 0.0;
        this.mapPanY = 0.0;
    }

    /**
     * Inner map rectangle, derived from the box that was last laid out; with the default 912x926
     * box it is 856x870, starting 28 px in.
     */
    private int innerMapX() { return mapBoxX + MAP_PAD; }
    private int innerMapY() { return mapBoxY + MAP_PAD; }
    private int innerMapW() { return Math.max(0, mapBoxW - MAP_PAD * 2); }
    private int innerMapH() { return Math.max(0, mapBoxH - MAP_PAD * 2); }

    /**
     * Draws one frame: the scaled background, the three columns, the kit tooltip and then the two
     * modals. Everything sits inside one pose push that applies the open animation around the
     * center of the screen.
     */
    @Override
    protected void renderMenuContent(GuiGraphics graphics, int width, int height, int mouseX, int mouseY, float partialTick) {
        // Targets are rebuilt from scratch so a click only ever hits buttons that were drawn in
        // the last frame.
        clickTargets.clear();
        PoseStack pose = graphics.m_280168_();

        // Cubic ease-out over 200 ms. At 100 ms, progress is 0.5, ease = 1 - 0.125 = 0.875 and
        // scale = 0.97 + 0.03*0.875 ≈ 0.996; from 200 ms on, the scale stays at 1.0.
        float progress = Math.min(1.0f, (System.currentTimeMillis() - screenOpenTime) / 200.0f);
        float ease = 1.0f - (float) Math.pow(1.0f - progress, 3.0f);
        float scale = 0.97f + 0.03f * ease;

        int centerX = width / 2;
        int centerY = height / 2;

        // Scales around the screen center by translating there, scaling and translating back; the
        // matching pop is the last statement of this method.
        pose.m_85836_();
        pose.m_252880_(centerX, centerY, 0);
        pose.m_85841_(scale, scale, 1.0f);
        pose.m_252880_(-centerX, -centerY, 0);

        // Moves the current zoom 20% of the way toward targetZoom each frame.
        mapZoom = Mth.m_14139_(0.2, mapZoom, targetZoom);

        RenderSystem.enableBlend();
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);

        // Cover fit for the 1920x1080 background. The larger axis ratio is used and the overflow
        // is centered: on a 1920x1200 canvas the scale is 1.111, the image is drawn 2133x1200, and
        // bx = -106 crops the sides.
        int texW = 1920;
        int texH = 1080;
        float scaleX = (float) width / (float) texW;
        float scaleY = (float) height / (float) texH;
        float coverScale = Math.max(scaleX, scaleY);
        int drawW = Math.round(texW * coverScale);
        int drawH = Math.round(texH * coverScale);
        int bx = (width - drawW) / 2;
        int by = (height - drawH) / 2;

        graphics.m_280411_(FLPVMenusDesign.TEX_FON_12, bx, by, drawW, drawH, 0.0f, 0.0f, texW, texH, texW, texH);
        // A translucent black layer over the whole background darkens it behind the panels.
        graphics.m_280509_(0, 0, width, height, 0x44000000);

        RenderSystem.disableBlend();

        // Three columns: two fixed 440 px columns with 24 px gaps, and a map column that takes the
        // remaining width minus a 40 px right margin. All columns share the height from y=118 to
        // 36 px above the bottom.
        int topY = 118;
        int colH = height - topY - 36;

        int col1X = 40;
        int col1W = 440;

        int col2X = col1X + col1W + 24;
        int col2W = 440;

        int col3X = col2X + col2W + 24;
        int col3W = width - col3X - 40;

        // Stores the map box for the inner-map helpers and the scroll and click handlers, which
        // run between frames.
        this.mapBoxX = col3X;
        this.mapBoxY = topY;
        this.mapBoxW = col3W;
        this.mapBoxH = colH;

        // A null snapshot counts as not in a squad; the column renderers rely on inSquad before
        // they dereference squad.
        FLPVSquadSnapshot squad = FLPVClientData.squad();
        boolean inSquad = squad != null && squad.hasSquad();

        renderLeftColumn(graphics, col1X, topY, col1W, colH, mouseX, mouseY, inSquad, squad);
        renderCenterColumn(graphics, col2X, topY, col2W, colH, mouseX, mouseY, inSquad, squad);
        renderInteractiveMapColumn(graphics, col3X, topY, col3W, colH, mouseX, mouseY, partialTick);

        // Drawn after all three columns so the tooltip is not covered by later panels.
        if (hoveredKitName != null && !hoveredKitName.isEmpty()) {
            drawKitTooltip(graphics, mouseX, mouseY, hoveredKitName);
        }

        // Both modal alphas are updated every frame, so a modal keeps drawing while it fades out
        // after its flag turns false and stops once alpha reaches 0.01 or less.
        leaderLeaveWarningAlpha = Mth.m_14179_(0.2f, leaderLeaveWarningAlpha, showLeaderLeaveWarning ? 1.0f : 0.0f);
        dangerInputAlpha = Mth.m_14179_(0.2f, dangerInputAlpha, showDangerInput ? 1.0f : 0.0f);

        // Warning modal for the squad owner. The buttons drawn here register no click target;
        // onMenuMouseClicked recomputes this geometry to hit-test the OK button.
        if (leaderLeaveWarningAlpha > 0.01f) {
            float alpha = leaderLeaveWarningAlpha;
            int modalW = 500;
            int modalH = 160;
            int modalX = (width / 2) - (modalW / 2);
            int modalY = (height / 2) - (modalH / 2);

            // The overlay alpha scales with the fade: at alpha 1 it is 170 (0xAA000000), and at
            // 0.5 it is 85.
            int overlayColor = ((int)(170.0f * alpha) << 24) & 0xFF000000;
            graphics.m_280509_(0, 0, width, height, overlayColor);

            pose.m_85836_();
            pose.m_252880_(width / 2.0f, height / 2.0f, 0);
            // The modal grows from 90% to 100% as alpha rises; at full alpha the scale is exactly
            // 1, so the unscaled hit test in the click handler matches what is drawn.
            pose.m_85841_(0.9f + 0.1f * alpha, 0.9f + 0.1f * alpha, 1.0f);
            pose.m_252880_(-width / 2.0f, -height / 2.0f, 0);

            // The alpha byte is ORed onto a 24-bit color: alpha 0.5 gives 127, or 0x7F0E0B0A.
            int windowBgColor = ((int)(alpha * 255.0f) << 24) | 0x0E0B0A;
            graphics.m_280509_(modalX, modalY, modalX + modalW, modalY + modalH, windowBgColor);

            int borderCol = 0xFFFE6D14;
            int borderColAlpha = ((int)(alpha * 255.0f) << 24) | (borderCol & 0xFFFFFF);
            FLPVMenusDesign.drawOutline(graphics, modalX, modalY, modalW, modalH, 2, borderColAlpha);

            com.eltavel.client.ui.FLPVFont fontTitle = com.eltavel.client.ui.FLPVFont.get(18.0f);
            com.eltavel.client.ui.FLPVFont fontBtnText = com.eltavel.client.ui.FLPVFont.get(16.0f);

            String line1 = "ЧТОБЫ ПОКИНУТЬ ОТРЯД,";
            String line2 = "СНАЧАЛА НЕОБХОДИМО УДАЛИТЬ ЕГО.";
            int textColor = ((int)(alpha * 255.0f) << 24) | 0xFFFFFF;

            fontTitle.drawCentered(pose, line1, width / 2.0f, modalY + 30, textColor);
            fontTitle.drawCentered(pose, line2, width / 2.0f, modalY + 52, textColor);

            int btnW = 120;
            int btnH = 34;
            int btnX = (width / 2) - (btnW / 2);
            int btnY = modalY + modalH - btnH - 18;

            boolean bHov = mouseX >= btnX && mouseX <= btnX + btnW && mouseY >= btnY && mouseY <= btnY + btnH;
            float btnHover = getHover("warn_ok", bHov);
            int btnBaseColor = FLPVTopBar.interpolateColor(0xFFFE6D14, 0xFFFF7E2E, btnHover);
            int btnColor = ((int)(alpha * 255.0f) << 24) | (btnBaseColor & 0xFFFFFF);
            int btnBorderColor = ((int)(alpha * 255.0f) << 24) | 0xFE6D14;
            graphics.m_280509_(btnX, btnY, btnX + btnW, btnY + btnH, btnColor);
            FLPVMenusDesign.drawOutline(graphics, btnX, btnY, btnW, btnH, 1, btnBorderColor);

            int btnTextColor = ((int)(alpha * 255.0f) << 24) | 0xFFFFFF;
            fontBtnText.drawCentered(pose, "ПОНЯТНО", width / 2.0f, btnY + (btnH - fontBtnText.getLineHeight()) / 2.0f, btnTextColor);

            pose.m_85849_();
        }

        // Danger marker dialog, 400 px wide. Its Create and Cancel buttons are hit-tested by
        // onMenuMouseClicked with the same offsets, and the key handler also accepts Enter and
        // Escape.
        if (dangerInputAlpha > 0.01f) {
            float alpha = dangerInputAlpha;
            int modalW = 400;
            int modalH = 160;
            int modalX = (width / 2) - (modalW / 2);
            int modalY = (height / 2) - (modalH / 2);

            int overlayColor = ((int)(170.0f * alpha) << 24) & 0xFF000000;
            graphics.m_280509_(0, 0, width, height, overlayColor);

            pose.m_85836_();
            pose.m_252880_(width / 2.0f, height / 2.0f, 0);
            pose.m_85841_(0.9f + 0.1f * alpha, 0.9f + 0.1f * alpha, 1.0f);
            pose.m_252880_(-width / 2.0f, -height / 2.0f, 0);

            int windowBgColor = ((int)(alpha * 255.0f) << 24) | 0x0E0B0A;
            graphics.m_280509_(modalX, modalY, modalX + modalW, modalY + modalH, windowBgColor);

            int borderCol = 0xFFFE6D14;
            int borderColAlpha = ((int)(alpha * 255.0f) << 24) | (borderCol & 0xFFFFFF);
            FLPVMenusDesign.drawOutline(graphics, modalX, modalY, modalW, modalH, 2, borderColAlpha);

            com.eltavel.client.ui.FLPVFont fontTitle = com.eltavel.client.ui.FLPVFont.get(18.0f);
            com.eltavel.client.ui.FLPVFont fontBtnText = com.eltavel.client.ui.FLPVFont.get(16.0f);
            com.eltavel.client.ui.FLPVFont fontBodyText = com.eltavel.client.ui.FLPVFont.get(14.0f);

            int textColor = ((int)(alpha * 255.0f) << 24) | 0xFFFFFF;
            // The placeholder uses a lower maximum alpha (136 instead of 255), so it stays dimmer
            // than typed text even when fully shown.
            int textMutedColor = ((int)(alpha * 136.0f) << 24) | 0x8A827E;

            fontTitle.drawCentered(pose, "НОВЫЙ МАРКЕР «ОПАСНОСТЬ»", width / 2.0f, modalY + 20, textColor);

            int inputY = modalY + 54;
            int inputW = modalW - 80;
            int inputH = 34;
            int inputX = modalX + 40;

            int boxBgColor = ((int)(alpha * 255.0f) << 24) | 0x0E0B0A;
            int boxBorderColor = ((int)(alpha * 255.0f) << 24) | 0x3D342E;

            graphics.m_280509_(inputX, inputY, inputX + inputW, inputY + inputH, boxBgColor);
            FLPVMenusDesign.drawOutline(graphics, inputX, inputY, inputW, inputH, 1, boxBorderColor);

            // Shows the placeholder while empty; the caret is only drawn once some text exists.
            if (dangerInputText.isEmpty()) {
                fontBodyText.draw(pose, "ВВЕДИТЕ ОПИСАНИЕ...", inputX + 12, inputY + (inputH - fontBodyText.getLineHeight()) / 2, textMutedColor);
            } else {
                fontBodyText.draw(pose, dangerInputText, inputX + 12, inputY + (inputH - fontBodyText.getLineHeight()) / 2, textColor);
                // Integer division by 500 ms alternates between even and odd values, so the caret
                // is shown for 500 ms and hidden for 500 ms.
                if (System.currentTimeMillis() / 500L % 2L == 0L) {
                    int curX = inputX + 12 + fontBodyText.width(dangerInputText);
                    int caretColor = ((int)(alpha * 255.0f) << 24) | 0xFFFFFF;
                    graphics.m_280509_(curX, inputY + 8, curX + 2, inputY + inputH - 8, caretColor);
                }
            }

            int btnW = 100;
            int btnH = 28;
            int btnY = modalY + modalH - btnH - 16;

            // Create sits 40 px from the left edge and Cancel 40 px from the right; the click
            // handler uses the same offsets.
            int cBtnX = modalX + 40;
            boolean cHov = mouseX >= cBtnX && mouseX <= cBtnX + btnW && mouseY >= btnY && mouseY <= btnY + btnH;
            float cBtnHover = getHover("danger_confirm", cHov);
            int cBtnBaseColor = FLPVTopBar.interpolateColor(0xFFFE6D14, 0xFFFF7E2E, cBtnHover);
            int cBtnColor = ((int)(alpha * 255.0f) << 24) | (cBtnBaseColor & 0xFFFFFF);
            int cBtnBorderColor = ((int)(alpha * 255.0f) << 24) | 0xFE6D14;
            graphics.m_280509_(cBtnX, btnY, cBtnX + btnW, btnY + btnH, cBtnColor);
            FLPVMenusDesign.drawOutline(graphics, cBtnX, btnY, btnW, btnH, 1, cBtnBorderColor);
            fontBtnText.drawCentered(pose, "СОЗДАТЬ", cBtnX + btnW / 2.0f, btnY + (btnH - fontBtnText.getLineHeight()) / 2.0f, textColor);

            int bBtnX = modalX + modalW - btnW - 40;
            boolean bHov = mouseX >= bBtnX && mouseX <= bBtnX + btnW && mouseY >= btnY && mouseY <= btnY + btnH;
            float bBtnHover = getHover("danger_cancel", bHov);
            int bBtnBaseColor = FLPVTopBar.interpolateColor(0xFF14100E, 0xFF2A2420, bBtnHover);
            int bBtnColor = ((int)(alpha * 255.0f) << 24) | (bBtnBaseColor & 0xFFFFFF);
            graphics.m_280509_(bBtnX, btnY, bBtnX + btnW, btnY + btnH, bBtnColor);
            FLPVMenusDesign.drawOutline(graphics, bBtnX, btnY, btnW, btnH, 1, boxBorderColor);
            fontBtnText.drawCentered(pose, "ОТМЕНА", bBtnX + btnW / 2.0f, btnY + (btnH - fontBtnText.getLineHeight()) / 2.0f, textColor);

            pose.m_85849_();
        }

        // Closes the open-animation transform pushed at the top of the frame.
        pose.m_85849_();
    }

    /**
     * Draws the squad panel. In a squad it shows the squad card, the member list and the leave
     * button; otherwise it shows the list of joinable squads or, when none exist, an illustration
     * and a hint.
     */
    private void renderLeftColumn(GuiGraphics graphics, int x, int y, int w, int h, int mouseX, int mouseY, boolean inSquad, FLPVSquadSnapshot squad) {
        PoseStack pose = graphics.m_280168_();
        com.eltavel.client.ui.FLPVFont fontHeader = com.eltavel.client.ui.FLPVFont.get(22.0f);
        com.eltavel.client.ui.FLPVFont fontBtn = com.eltavel.client.ui.FLPVFont.get(20.0f);

        graphics.m_280509_(x, y, x + w, y + h, 0xFF080706);
        FLPVMenusDesign.drawOutline(graphics, x, y, w, h, 2, 0xFF3D342E);

        // Baseline of the orange rule under the header: 16 px top padding, the header line height
        // and a 5 px gap.
        int lineY = y + 16 + fontHeader.getLineHeight() + 5;

        if (inSquad) {
            fontHeader.draw(pose, "ТВОЙ ОТРЯД", x + 20, y + 16, 0xFFFFFFFF);
            graphics.m_280509_(x + 20, lineY, x + w - 20, lineY + 2, 0xFFFE6D14);

            int listY = lineY + 16;

            int cardH = 76;
            graphics.m_280509_(x + 16, listY, x + w - 16, listY + cardH, 0xFF0E0B0A);
            FLPVMenusDesign.drawOutline(graphics, x + 16, listY, w - 32, cardH, 1, 0xFF3D342E);

            int starX = x + 26;
            int starY = listY + (cardH - 60) / 2;
            graphics.m_280509_(starX, starY, starX + 60, starY + 60, 0xFF14100E);
            FLPVMenusDesign.drawOutline(graphics, starX, starY, 60, 60, 1, 0xFF443B35);
            com.eltavel.client.ui.FLPVFont fontStar = com.eltavel.client.ui.FLPVFont.get(28.0f);
            fontStar.drawCentered(pose, "*", starX + 30, starY + 14, 0xFFFFFFFF);

            // The squad number is the position of the own leader's name in availableSquads plus
            // one; without a match it stays 1.
            int ownSquadNum = 1;
            String ownLeader = FLPVClientData.getOwnSquadLeaderName();
            if (ownLeader == null) {
                ownLeader = "ЛИДЕР";
            }
            if (squad.availableSquads() != null) {
                for (int i = 0; i < squad.availableSquads().size(); i++) {
                    if (squad.availableSquads().get(i).leaderName().equals(ownLeader)) {
                        ownSquadNum = i + 1;
                        break;
                    }
                }
            }

            com.eltavel.client.ui.FLPVFont fontSquadTitle = com.eltavel.client.ui.FLPVFont.get(16.0f);
            com.eltavel.client.ui.FLPVFont fontSquadNick = com.eltavel.client.ui.FLPVFont.get(12.0f);
            com.eltavel.client.ui.FLPVFont fontStatus = com.eltavel.client.ui.FLPVFont.get(13.0f);

            int squadTextH = fontSquadTitle.getLineHeight() + fontSquadNick.getLineHeight() + 2;
            int squadTextStartY = listY + (cardH - squadTextH) / 2;

            String squadTitleText = FLPVSquadSnapshot.formatSquadName(ownSquadNum, squad.customName());
            fontSquadTitle.draw(pose, squadTitleText, starX + 70, squadTextStartY, 0xFFFFFFFF);
            fontSquadNick.draw(pose, squad.leaderName().toUpperCase(), starX + 70, squadTextStartY + fontSquadTitle.getLineHeight() + 2, 0xFF8A827E);

            // Closed takes precedence over full, which takes precedence over open. For example, 5
            // of 5 members in an unlocked squad shows "ПОЛНЫЙ 5/5" in grey.
            String statusText = squad.closed() ? "ЗАКРЫТЫЙ" : squad.members().size() >= squad.maxMembers() ? "ПОЛНЫЙ" : "ОТКРЫТЫЙ";
            int statusColor = squad.closed() ? 0xFFEF4444 : squad.members().size() >= squad.maxMembers() ? 0xFF8A827E : 0xFF10B981;

            fontStatus.drawRight(pose, statusText + " " + squad.members().size() + "/" + squad.maxMembers(), x + w - 26, listY + (cardH - fontStatus.getLineHeight()) / 2.0f, statusColor);

            listY += cardH + 20;
            fontHeader.draw(pose, "ЛЮДИ В ОТРЯДЕ", x + 20, listY, 0xFFFFFFFF);
            int subLineY = listY + fontHeader.getLineHeight() + 5;
            graphics.m_280509_(x + 20, subLineY, x + w - 20, subLineY + 2, 0xFFFE6D14);
            listY = subLineY + 16;

            com.eltavel.client.ui.FLPVFont fontRole = com.eltavel.client.ui.FLPVFont.get(15.0f);
            com.eltavel.client.ui.FLPVFont fontNick = com.eltavel.client.ui.FLPVFont.get(12.0f);
            com.eltavel.client.ui.FLPVFont fontRight = com.eltavel.client.ui.FLPVFont.get(12.0f);

            // Rows are spaced 72 px apart with a height of 66. The loop stops before a row would
            // reach the last 80 px of the column, where the leave button sits, so long member
            // lists are cut off.
            for (int i = 0; i < squad.members().size(); i++) {
                FLPVSquadMember member = squad.members().get(i);
                int rowY = listY + i * 72;
                int rowH = 66;

                if (rowY + rowH > y + h - 80) break;

                graphics.m_280509_(x + 16, rowY, x + w - 16, rowY + rowH, 0xFF0E0B0A);
                boolean isSel = member.name().equals(selectedSquadMember);
                // Both the selected member and the local player get the orange border.
                int rowBorder = isSel ? 0xFFFE6D14 : (member.local() ? 0xFFFE6D14 : 0xFF3D342E);
                FLPVMenusDesign.drawOutline(graphics, x + 16, rowY, w - 32, rowH, 1, rowBorder);

                int headSize = 36;
                int headX = x + 26;
                int headY = rowY + (rowH - headSize) / 2;

                String mName = member.name();
                // Category labels are tinted orange. The leader's text is gold when that player is
                // also the team leader and green otherwise, and this overrides the category tint.
                String roleLabel = getMemberRoleLabel(member);

                int roleColor = isCategoryRole(roleLabel) ? 0xFFFE6D14 : 0xFFFFFFFF;
                int nameColor = 0xFFFFFFFF;

                if (member.leader()) {
                    boolean isSideLeader = FLPVClientData.isTeamLeaderByName(mName);
                    roleColor = isSideLeader ? 0xFFFFD300 : 0xFF22C55E;
                    nameColor = isSideLeader ? 0xFFFFD300 : 0xFF22C55E;
                }

                // Looks the member up by name in the connection's player list; when there is no
                // connection or no entry, the default skin is used for the face.
                PlayerInfo pInfo = Minecraft.m_91087_().m_91403_() != null ? Minecraft.m_91087_().m_91403_().m_104938_(mName) : null;
                ResourceLocation skin = pInfo != null ? pInfo.m_105337_() : net.minecraft.client.resources.DefaultPlayerSkin.m_118626_();
                net.minecraft.client.gui.components.PlayerFaceRenderer.m_280354_(graphics, skin, headX, headY, headSize);
                FLPVMenusDesign.drawOutline(graphics, headX, headY, headSize, headSize, 1, isSel ? 0xFFFE6D14 : 0xFF3D342E);

                int textX = headX + headSize + 12;
                int memberTextH = fontRole.getLineHeight() + fontNick.getLineHeight() + 2;
                int memberTextStartY = rowY + (rowH - memberTextH) / 2;
                fontNick.draw(pose, mName, textX, memberTextStartY, nameColor);

                ResourceLocation rIcon = getRoleIcon(roleLabel);
                int roleIconSize = 20;
                int roleY = memberTextStartY + fontNick.getLineHeight() + 3;

                // With an icon, the role text moves right by the 20 px icon plus 6 px; labels
                // without an icon start at textX.
                if (rIcon != null) {
                    RenderSystem.enableBlend();
                    RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
                    graphics.m_280163_(rIcon, textX, roleY - 2, 0, 0, roleIconSize, roleIconSize, roleIconSize, roleIconSize);
                    fontRole.draw(pose, roleLabel, textX + roleIconSize + 6, roleY, roleColor);
                } else {
                    fontRole.draw(pose, roleLabel, textX, roleY, roleColor);
                }

                // The right-hand "creator/member" text is hidden in kick or transfer mode, because
                // the action button takes that space.
                if (!kickMode && !transferMode) {
                    String line1 = member.leader() ? "СОЗДАТЕЛЬ" : "УЧАСТНИК";
                    String line2 = "ОТРЯДА";
                    int rightTextX = x + w - 24;
                    int rightTextH = fontRight.getLineHeight() * 2 + 2;
                    int rightTextStartY = rowY + (rowH - rightTextH) / 2;

                    fontRight.drawRight(pose, line1, rightTextX, rightTextStartY, 0xFF8A827E);
                    fontRight.drawRight(pose, line2, rightTextX, rightTextStartY + fontRight.getLineHeight() + 2, 0xFF8A827E);
                }

                // Kick and transfer buttons appear only for the squad leader and never on the
                // leader's own row.
                if (squad.localLeader() && !member.local()) {
                    if (kickMode) {
                        int btnX = x + w - 106;
                        int btnW = 86;
                        int btnH = 28;
                        int btnY = rowY + (rowH - btnH) / 2;
                        boolean bHov = mouseX >= btnX && mouseX <= btnX + btnW && mouseY >= btnY && mouseY <= btnY + btnH;

                        graphics.m_280509_(btnX, btnY, btnX + btnW, btnY + btnH, bHov ? 0xFFEF4444 : 0xFFDC2626);
                        FLPVMenusDesign.drawOutline(graphics, btnX, btnY, btnW, btnH, 1, 0xFFFCA5A5);
                        fontNick.drawCentered(pose, "ВЫГНАТЬ", btnX + btnW / 2.0f, btnY + (btnH - fontNick.getLineHeight()) / 2.0f, 0xFFFFFFFF);
                        // Registered before the row's own target, so a click on the button runs
                        // this action and never reaches the row-selection target below.
                        clickTargets.add(new ClickTarget(btnX, btnY, btnW, btnH, () -> {
                            selectedSquadMember = member.name();
                            FLPVNetwork.CHANNEL.sendToServer(new SquadActionRequestPacket(SquadActionRequestPacket.Action.KICK, member.name()));
                        }));
                    } else if (transferMode) {
                        int btnX = x + w - 126;
                        int btnW = 106;
                        int btnH = 28;
                        int btnY = rowY + (rowH - btnH) / 2;
                        boolean bHov = mouseX >= btnX && mouseX <= btnX + btnW && mouseY >= btnY && mouseY <= btnY + btnH;

                        graphics.m_280509_(btnX, btnY, btnX + btnW, btnY + btnH, bHov ? 0xFF10B981 : 0xFF059669);
                        FLPVMenusDesign.drawOutline(graphics, btnX, btnY, btnW, btnH, 1, 0xFFA7F3D0);
                        fontNick.drawCentered(pose, "ОТДАТЬ ОТРЯД", btnX + btnW / 2.0f, btnY + (btnH - fontNick.getLineHeight()) / 2.0f, 0xFFFFFFFF);
                        // Transfer mode ends as soon as a transfer is requested; kick mode stays
                        // on so several members can be kicked in a row.
                        clickTargets.add(new ClickTarget(btnX, btnY, btnW, btnH, () -> {
                            FLPVNetwork.CHANNEL.sendToServer(new SquadActionRequestPacket(SquadActionRequestPacket.Action.TRANSFER, member.name()));
                            transferMode = false;
                        }));
                    }
                }

                // The whole row selects the member; because it was added after the buttons, it
                // only handles clicks outside them.
                clickTargets.add(new ClickTarget(x + 16, rowY, w - 32, rowH, () -> selectedSquadMember = member.name()));
            }

            int exitBtnY = y + h - 68;
            int exitBtnH = 50;
            boolean isOwner = squad.localLeader();
            // For the owner the button is grey and shows no hover, but it stays clickable so it
            // can show the warning modal.
            boolean eHov = !isOwner && mouseX >= x + 16 && mouseX <= x + w - 16 && mouseY >= exitBtnY && mouseY <= exitBtnY + exitBtnH;

            int btnColor = isOwner ? 0xFF888888 : (eHov ? 0xFFFF3333 : 0xFFFF1111);
            int borderColor = isOwner ? 0xFFAAAAAA : 0xFFFFAAAA;

            graphics.m_280509_(x + 16, exitBtnY, x + w - 16, exitBtnY + exitBtnH, btnColor);
            FLPVMenusDesign.drawOutline(graphics, x + 16, exitBtnY, w - 32, exitBtnH, 2, borderColor);
            fontBtn.drawCentered(pose, "ПОКИНУТЬ ОТРЯД", x + w / 2.0f, exitBtnY + (exitBtnH - fontBtn.getLineHeight()) / 2.0f, 0xFFFFFFFF);

            // The owner only gets the warning; other members send LEAVE and reset every leader
            // mode flag.
            clickTargets.add(new ClickTarget(x + 16, exitBtnY, w - 32, exitBtnH, () -> {
                if (isOwner) {
                    showLeaderLeaveWarning = true;
                } else {
                    FLPVNetwork.CHANNEL.sendToServer(new SquadActionRequestPacket(SquadActionRequestPacket.Action.LEAVE, ""));
                    kickMode = false;
                    transferMode = false;
                    renameMode = false;
                }
            }));

        } else {
            // Without a snapshot, an empty list is used, so the empty-state branch is drawn.
            List<FLPVSquadSummary> availableSquads = squad != null ? squad.availableSquads() : List.of();
            if (!availableSquads.isEmpty()) {
                fontHeader.draw(pose, "ВЫБОР ОТРЯДА", x + 20, y + 16, 0xFFFFFFFF);
                graphics.m_280509_(x + 20, lineY, x + w - 20, lineY + 2, 0xFFFE6D14);

                int listY = lineY + 16;
                com.eltavel.client.ui.FLPVFont fontSquadTitle = com.eltavel.client.ui.FLPVFont.get(16.0f);
                com.eltavel.client.ui.FLPVFont fontSquadNick = com.eltavel.client.ui.FLPVFont.get(12.0f);
                com.eltavel.client.ui.FLPVFont fontStatus = com.eltavel.client.ui.FLPVFont.get(13.0f);

                for (int i = 0; i < availableSquads.size(); i++) {
                    FLPVSquadSummary item = availableSquads.get(i);
                    int rowY = listY + i * 64;
                    int rowH = 58;

                    // The list stops at the first row that would extend past 20 px above the
                    // column bottom.
                    if (rowY + rowH > y + h - 20) break;

                    boolean isHov = mouseX >= x + 16 && mouseX <= x + w - 16 && mouseY >= rowY && mouseY <= rowY + rowH;
                    graphics.m_280509_(x + 16, rowY, x + w - 16, rowY + rowH, 0xFF0E0B0A);
                    FLPVMenusDesign.drawOutline(graphics, x + 16, rowY, w - 32, rowH, 1, isHov ? 0xFFFE6D14 : 0xFF3D342E);

                    int starX = x + 26;
                    int starY = rowY + (rowH - 30) / 2;
                    graphics.m_280509_(starX, starY, starX + 30, starY + 30, 0xFF14100E);
                    FLPVMenusDesign.drawOutline(graphics, starX, starY, 30, 30, 1, 0xFF443B35);
                    fontSquadNick.drawCentered(pose, "*", starX + 15, starY + 8, 0xFFFFFFFF);

                    int textBlockH = fontSquadTitle.getLineHeight() + fontSquadNick.getLineHeight() + 2;
                    int textStartY = rowY + (rowH - textBlockH) / 2;

                    // Numbers come from the list position, the same index the in-squad card uses
                    // to find its own number.
                    fontSquadTitle.draw(pose, FLPVSquadSnapshot.formatSquadName(i + 1, item.customName()), starX + 40, textStartY, 0xFFFFFFFF);
                    fontSquadNick.draw(pose, item.leaderName().toUpperCase(), starX + 40, textStartY + fontSquadTitle.getLineHeight() + 2, 0xFF8A827E);

                    String stText = item.closed() ? "ЗАКРЫТЫЙ" : item.members() >= item.maxMembers() ? "ПОЛНЫЙ" : "ОТКРЫТЫЙ";
                    int stCol = item.closed() ? 0xFFEF4444 : item.members() >= item.maxMembers() ? 0xFF8A827E : 0xFF10B981;
                    fontStatus.drawRight(pose, stText + " " + item.members() + "/" + item.maxMembers(), x + w - 26, rowY + (rowH - fontStatus.getLineHeight()) / 2.0f, stCol);

                    // Closed or full squads are drawn but get no click target, so clicking them
                    // does nothing.
                    if (!item.closed() && item.members() < item.maxMembers()) {
                        clickTargets.add(new ClickTarget(x + 16, rowY, w - 32, rowH, () -> {
                            FLPVNetwork.CHANNEL.sendToServer(new SquadActionRequestPacket(SquadActionRequestPacket.Action.JOIN, item.leaderName()));
                        }));
                    }
                }
            } else {
                fontHeader.draw(pose, "ВЫБОР ОТРЯДА", x + 20, y + 16, 0xFFFFFFFF);
                graphics.m_280509_(x + 20, lineY, x + w - 20, lineY + 2, 0xFFFE6D14);

                // Centers the 340 px image, the 32 px gap and three text lines vertically in the
                // space below the header rule.
                int availH = y + h - lineY;
                int imgW = 340;
                int imgH = 340;
                int imgX = x + (w - imgW) / 2;

                com.eltavel.client.ui.FLPVFont fontDesc = com.eltavel.client.ui.FLPVFont.get(22.0f);
                int lineGap = 8;
                int textBlockH = (fontDesc.getLineHeight() + lineGap) * 3;
                int totalContentH = imgH + 32 + textBlockH;

                int startContentY = lineY + (availH - totalContentH) / 2;
                int imgY = startContentY;

                RenderSystem.enableBlend();
                RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
                graphics.m_280163_(FLPVMenusDesign.TEX_PEOPLE, imgX, imgY, 0, 0, imgW, imgH, imgW, imgH);
                RenderSystem.disableBlend();

                int textY = imgY + imgH + 32;
                String line1 = "ОТРЯДОВ, К КОТОРЫМ ТЫ МОГ БЫ";
                String line2 = "ПРИСОЕДИНИТЬСЯ, НЕТ. СОЗДАЙ";
                String line3 = "СВОЙ ОТРЯД.";

                fontDesc.drawCentered(pose, line1, x + w / 2.0f, textY, 0xFFFFFFFF);
                fontDesc.drawCentered(pose, line2, x + w / 2.0f, textY + fontDesc.getLineHeight() + lineGap, 0xFFFFFFFF);
                fontDesc.drawCentered(pose, line3, x + w / 2.0f, textY + (fontDesc.getLineHeight() + lineGap) * 2, 0xFFFFFFFF);
            }
        }
    }

    /**
     * Draws the middle column as three stacked panels: role grid, spawn selection with the spawn
     * button, and either squad settings (squad leader) or squad creation (everyone else).
     */
    private void renderCenterColumn(GuiGraphics graphics, int x, int y, int w, int h, int mouseX, int mouseY, boolean inSquad, FLPVSquadSnapshot squad) {
        PoseStack pose = graphics.m_280168_();
        com.eltavel.client.ui.FLPVFont fontHeader = com.eltavel.client.ui.FLPVFont.get(22.0f);
        com.eltavel.client.ui.FLPVFont fontBody = com.eltavel.client.ui.FLPVFont.get(18.0f);
        com.eltavel.client.ui.FLPVFont fontDesc = com.eltavel.client.ui.FLPVFont.get(21.0f);
        com.eltavel.client.ui.FLPVFont fontSpawn = com.eltavel.client.ui.FLPVFont.get(11.0f);
        com.eltavel.client.ui.FLPVFont fontBtn = com.eltavel.client.ui.FLPVFont.get(20.0f);

        // In a squad the role and spawn panels are 360 and 240 px tall; otherwise both are 210.
        // The settings panel takes the rest minus two 16 px gaps, for example 926-360-240-32 =
        // 294.
        int p1H = inSquad ? 360 : 210;
        int p2H = inSquad ? 240 : 210;
        int p3H = h - p1H - p2H - 32;

        int p1Y = y;
        int p2Y = p1Y + p1H + 16;
        int p3Y = p2Y + p2H + 16;

        // Records the spawn panel bounds for the scroll handler.
        this.panel2X = x;
        this.panel2Y = p2Y;
        this.panel2W = w;
        this.panel2H = p2H;

        graphics.m_280509_(x, p1Y, x + w, p1Y + p1H, 0xFF080706);
        FLPVMenusDesign.drawOutline(graphics, x, p1Y, w, p1H, 2, 0xFF3D342E);
        fontHeader.draw(pose, "ВЫБОР РОЛИ", x + 20, p1Y + 16, 0xFFFFFFFF);

        int p1LineY = p1Y + 16 + fontHeader.getLineHeight() + 5;
        graphics.m_280509_(x + 20, p1LineY, x + w - 20, p1LineY + 2, 0xFFFE6D14);

        // Six 62 px icons with 10 px gaps make the grid 422 px wide, so in a 440 px column it
        // starts 9 px in; cell (row, col) sits at gridX + col*72, gridY + row*72.
        if (inSquad) {
            int iconSize = 62;
            int gap = 10;
            int totalGridW = 6 * iconSize + 5 * gap;
            int gridX = x + (w - totalGridW) / 2;
            int gridY = p1LineY + 14;

            // A faint line halfway into the gap under row 0 separates the branch headers from the
            // kits.
            int sepY = gridY + iconSize + gap / 2;
            graphics.m_280509_(x + 20, sepY, x + w - 20, sepY + 1, 0x55FFFFFF);

            // Finds the hovered cell first so the tooltip name and the hover highlight agree; a
            // header shows its branch label.
            KitGridCell hoveredCell = null;
            for (KitGridCell cell : gridCells) {
                int cx = gridX + cell.col * (iconSize + gap);
                int cy = gridY + cell.row * (iconSize + gap);

                if (mouseX >= cx && mouseX <= cx + iconSize && mouseY >= cy && mouseY <= cy + iconSize) {
                    hoveredCell = cell;
                    break;
                }
            }
            if (hoveredCell != null) {
                hoveredKitName = (hoveredCell.kitName != null) ? hoveredCell.kitName : hoveredCell.branch.label();
            } else {
                hoveredKitName = null;
            }

            for (KitGridCell cell : gridCells) {
                int cx = gridX + cell.col * (iconSize + gap);
                int cy = gridY + cell.row * (iconSize + gap);

                // A named cell is selected when its name matches. A header is highlighted only
                // when its branch is chosen with no kit name, which a header click does not
                // produce whenever the branch has a primary kit.
                boolean isSel = cell.kitName != null
                        ? cell.kitName.equals(selectedKitName)
                        : cell.branch == selectedKitBranch && selectedKitName == null;
                boolean isHov = (hoveredCell == cell);

                boolean available = isKitAvailable(cell);

                if (isSel) {
                    graphics.m_280509_(cx - 2, cy - 2, cx + iconSize + 2, cy + iconSize + 2, 0xFF6D3811);
                    FLPVMenusDesign.drawOutline(graphics, cx - 2, cy - 2, iconSize + 4, iconSize + 4, 1, 0xFFFE6D14);
                } else if (isHov) {
                    graphics.m_280509_(cx - 2, cy - 2, cx + iconSize + 2, cy + iconSize + 2, 0x22FFFFFF);
                }

                RenderSystem.enableBlend();
                // Unavailable kits are drawn tinted red at 60% alpha but remain clickable;
                // availability is enforced at the spawn button instead.
                if (!available) {
                    RenderSystem.setShaderColor(1.0f, 0.40f, 0.40f, 0.60f);
                } else {
                    RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
                }

                graphics.m_280163_(cell.icon, cx, cy, 0, 0, iconSize, iconSize, iconSize, iconSize);

                // Resets the shader color so the red tint does not carry over to the next icon or
                // to later drawing.
                RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
                RenderSystem.disableBlend();

                // A header click selects the branch's primaryKit. The selection is sent only when
                // both name and branch are non-null.
                clickTargets.add(new ClickTarget(cx, cy, iconSize, iconSize, () -> {
                    selectedKitName = (cell.kitName != null) ? cell.kitName : cell.branch.primaryKit();
                    selectedKitBranch = cell.branch;

                    if (selectedKitName != null && selectedKitBranch != null) {
                        FLPVNetwork.CHANNEL.sendToServer(new KitSelectRequestPacket(selectedKitBranch, selectedKitName));
                    }
                }));
            }
        } else {
            String warning = "НУЖНО ПРИСОЕДИНИТЬСЯ К ОТРЯДУ, ЧТОБЫ ВЫБРАТЬ РОЛЬ. ЕСЛИ ОТРЯДОВ НЕТ, ТО СОЗДАЙ СВОЙ.";
            drawMultilineWarning(graphics, warning, x + 20, p1LineY + 20, w - 40, fontDesc);
        }

        graphics.m_280509_(x, p2Y, x + w, p2Y + p2H, 0xFF080706);
        FLPVMenusDesign.drawOutline(graphics, x, p2Y, w, p2H, 2, 0xFF3D342E);
        fontHeader.draw(pose, "ВЫБОР СПАВНА", x + 20, p2Y + 16, 0xFFFFFFFF);

        int p2LineY = p2Y + 16 + fontHeader.getLineHeight() + 5;
        graphics.m_280509_(x + 20, p2LineY, x + w - 20, p2LineY + 2, 0xFFFE6D14);

        if (!inSquad) {
            String warning = "НУЖНО ПРИСОЕДИНИТЬСЯ К ОТРЯДУ, ЧТОБЫ ВЫБРАТЬ СПАВН. ЕСЛИ ОТРЯДОВ НЕТ, ТО СОЗДАЙ СВОЙ.";
            drawMultilineWarning(graphics, warning, x + 20, p2LineY + 20, w - 40, fontDesc);
        } else {
            // Shows at most two spawn rows, starting at spawnScrollIndex.
            int rowY = p2LineY + 14;
            int spawnItemH = 34;
            int maxVisible = 2;
            int totalSpawns = spawns.size();

            // Clamps the scroll position against the current list size; with four spawns the valid
            // range is 0..2.
            if (totalSpawns > maxVisible) {
                spawnScrollIndex = Mth.m_14045_(spawnScrollIndex, 0, totalSpawns - maxVisible);
            } else {
                spawnScrollIndex = 0;
            }

            int startIndex = spawnScrollIndex;
            int endIndex = Math.min(totalSpawns, startIndex + maxVisible);

            for (int i = startIndex; i < endIndex; i++) {
                SpawnSelection sp = spawns.get(i);
                // Base matches base. Every other entry matches by letter, so the leader entry
                // (letter 0) counts as selected only when the selected entry also has letter 0.
                boolean isSel = (sp.isBase() && selectedSpawn.isBase()) ||
                        (!sp.isBase() && !selectedSpawn.isBase() && sp.pointLetter() == selectedSpawn.pointLetter());

                // Rows are 10 px narrower when a scrollbar is shown, making room for the 4 px
                // track.
                int listW = totalSpawns > maxVisible ? w - 42 : w - 32;
                graphics.m_280509_(x + 16, rowY, x + 16 + listW, rowY + spawnItemH, 0xFF0E0B0A);
                FLPVMenusDesign.drawOutline(graphics, x + 16, rowY, listW, spawnItemH, 1, isSel ? 0xFFFE6D14 : 0xFF3D342E);

                int starX = x + 26;
                int starY = rowY + 7;
                graphics.m_280509_(starX, starY, starX + 20, starY + 20, 0xFF14100E);
                FLPVMenusDesign.drawOutline(graphics, starX, starY, 20, 20, 1, 0xFF443B35);
                fontSpawn.drawCentered(pose, "*", starX + 10, starY + 4, 0xFFFFFFFF);

                // Уменьшаем шрифт, если подпись не помещается в ширину строки
                int maxTextW = listW - 44;
                com.eltavel.client.ui.FLPVFont drawFont = com.eltavel.client.ui.FLPVFont.get(16.0f);
                // 11 px is the last step and is used even when the label still does not fit.
                if (drawFont.getWidth(sp.label()) > maxTextW) {
                    drawFont = com.eltavel.client.ui.FLPVFont.get(14.0f);
                    if (drawFont.getWidth(sp.label()) > maxTextW) {
                        drawFont = com.eltavel.client.ui.FLPVFont.get(11.0f);
                    }
                }

                drawFont.draw(pose, sp.label(), starX + 26, rowY + (spawnItemH - drawFont.getLineHeight()) / 2, isSel ? 0xFFFE6D14 : 0xFFFFFFFF);
                // Each row stores its own SpawnSelection instance as the selection.
                clickTargets.add(new ClickTarget(x + 16, rowY, listW, spawnItemH, () -> selectedSpawn = sp));

                rowY += spawnItemH + 8;
            }

            // The thumb is proportional to the share of rows visible, with a minimum of 16 px.
            // With four spawns the track is 2*34+8 = 76 px and the thumb 38 px; at index 1, frac
            // is 0.5 and the thumb starts 19 px down.
            if (totalSpawns > maxVisible) {
                int trackX = x + w - 22;
                int trackY = p2LineY + 14;
                int trackH = maxVisible * spawnItemH + (maxVisible - 1) * 8;
                graphics.m_280509_(trackX, trackY, trackX + 4, trackY + trackH, 0xFF1B1613);

                float ratio = (float) maxVisible / totalSpawns;
                int thumbH = Math.max(16, (int) (trackH * ratio));
                float frac = (float) spawnScrollIndex / (totalSpawns - maxVisible);
                int thumbY = trackY + (int) ((trackH - thumbH) * frac);
                graphics.m_280509_(trackX, thumbY, trackX + 4, thumbY + thumbH, 0xFFFE6D14);
            }

            int spawnBtnY = p2Y + p2H - 48;
            int spawnBtnH = 38;

            // Checks the selected kit against the same rules that tint the grid.
            boolean kitAllowed = isCurrentSelectedKitAvailable();

            long now = System.currentTimeMillis();
            long cdEnd = FLPVClientData.getCooldownEndMs();
            // Rounds the remaining milliseconds up to whole seconds: 1500 ms gives (1500+999)/1000
            // = 2, and 1 ms gives 1. At or past the end, Java's truncating division yields 0 or
            // less, and the timer is not shown.
            long remainingSec = (cdEnd - now + 999L) / 1000L;

            // Cooldown has priority, then an allowed kit, then the disabled state. Only the
            // allowed state registers a click target.
            if (remainingSec > 0) {
                String timerText = "РЕСПАУН ЧЕРЕЗ " + remainingSec + " СЕК.";
                graphics.m_280509_(x + 16, spawnBtnY, x + w - 16, spawnBtnY + spawnBtnH, 0xFF1C1612);
                FLPVMenusDesign.drawOutline(graphics, x + 16, spawnBtnY, w - 32, spawnBtnH, 2, 0xFF7A4A28);
                fontBtn.drawCentered(pose, timerText, x + w / 2.0f, spawnBtnY + (spawnBtnH - fontBtn.getLineHeight()) / 2, 0xFFE5984A);
            } else if (kitAllowed) {
                boolean sHov = mouseX >= x + 16 && mouseX <= x + w - 16 && mouseY >= spawnBtnY && mouseY <= spawnBtnY + spawnBtnH;
                graphics.m_280509_(x + 16, spawnBtnY, x + w - 16, spawnBtnY + spawnBtnH, sHov ? 0xFFFF7E2E : 0xFFFE6D14);
                FLPVMenusDesign.drawOutline(graphics, x + 16, spawnBtnY, w - 32, spawnBtnH, 2, 0xFFFE6D14);
                fontBtn.drawCentered(pose, "СПАВН", x + w / 2.0f, spawnBtnY + (spawnBtnH - fontBtn.getLineHeight()) / 2, 0xFFFFFFFF);

                // Re-sends the kit selection before the spawn request so the server has the
                // current choice when it handles the spawn.
                clickTargets.add(new ClickTarget(x + 16, spawnBtnY, w - 32, spawnBtnH, () -> {
                    if (selectedKitName != null && selectedKitBranch != null) {
                        FLPVNetwork.CHANNEL.sendToServer(new KitSelectRequestPacket(selectedKitBranch, selectedKitName));
                    }
                    boolean isBase = selectedSpawn.isBase();
                    // The spawn kind goes into a single char: the point letter for a point, (char)
                    // 1 for the leader, and a space otherwise, with isBase carried separately.
                    char pointLetter = selectedSpawn.isPoint() ? selectedSpawn.pointLetter() : (selectedSpawn.isLeader() ? (char) 1 : ' ');
                    FLPVNetwork.CHANNEL.sendToServer(new SpawnRequestPacket(isBase, pointLetter));
                    // Marks the spawn as pending in client data and then calls m_7379_.
                    FLPVClientData.setSpawnPending(true);
                    m_7379_();
                }));
            } else {
                graphics.m_280509_(x + 16, spawnBtnY, x + w - 16, spawnBtnY + spawnBtnH, 0xFF221111);
                FLPVMenusDesign.drawOutline(graphics, x + 16, spawnBtnY, w - 32, spawnBtnH, 2, 0xFF7F1D1D);
                fontBtn.drawCentered(pose, "НЕДОСТУПНЫЙ КИТ", x + w / 2.0f, spawnBtnY + (spawnBtnH - fontBtn.getLineHeight()) / 2, 0xFFEF4444);
            }
        }

        graphics.m_280509_(x, p3Y, x + w, p3Y + p3H, 0xFF080706);
        FLPVMenusDesign.drawOutline(graphics, x, p3Y, w, p3H, 2, 0xFF3D342E);

        // Only the squad leader sees the settings; everyone else, in a squad or not, sees the
        // squad creation form.
        if (inSquad && squad.localLeader()) {
            fontHeader.draw(pose, "НАСТРОЙКА ОТРЯДА", x + 20, p3Y + 16, 0xFFFFFFFF);
            int p3LineY = p3Y + 16 + fontHeader.getLineHeight() + 5;
            graphics.m_280509_(x + 20, p3LineY, x + w - 20, p3LineY + 2, 0xFFFE6D14);

            if (renameMode) {
                int inputY = p3LineY + 24;
                int inputH = 44;
                graphics.m_280509_(x + 16, inputY, x + w - 16, inputY + inputH, 0xFF0E0B0A);
                FLPVMenusDesign.drawOutline(graphics, x + 16, inputY, w - 32, inputH, 1, renameFocused ? 0xFFFE6D14 : 0xFF3D342E);

                // The placeholder appears only when the box is empty and unfocused; when focused
                // and empty, the caret is drawn at the left padding.
                if (renameInput.isEmpty() && !renameFocused) {
                    fontBody.draw(pose, "ВВЕДИТЕ НОВОЕ НАЗВАНИЕ...", x + 28, inputY + (inputH - fontBody.getLineHeight()) / 2, 0xFF8A827E);
                } else {
                    fontBody.draw(pose, renameInput, x + 28, inputY + (inputH - fontBody.getLineHeight()) / 2, 0xFFFFFFFF);
                    if (renameFocused && System.currentTimeMillis() / 500L % 2L == 0L) {
                        int curX = x + 28 + fontBody.width(renameInput);
                        graphics.m_280509_(curX, inputY + 10, curX + 2, inputY + inputH - 10, 0xFFFFFFFF);
                    }
                }
                // Clicking the box focuses rename and drops squad-name focus; the click handler
                // clears both first, so this is what restores focus.
                clickTargets.add(new ClickTarget(x + 16, inputY, w - 32, inputH, () -> {
                    renameFocused = true;
                    squadNameFocused = false;
                }));

                int btnW = (w - 40) / 2;
                int btnH = 42;
                int btnY = inputY + inputH + 20;

                int cBtnX = x + 16;
                boolean cHov = mouseX >= cBtnX && mouseX <= cBtnX + btnW && mouseY >= btnY && mouseY <= btnY + btnH;
                graphics.m_280509_(cBtnX, btnY, cBtnX + btnW, btnY + btnH, cHov ? 0xFFFF7E2E : 0xFFFE6D14);
                FLPVMenusDesign.drawOutline(graphics, cBtnX, btnY, btnW, btnH, 2, 0xFFFE6D14);
                fontBody.drawCentered(pose, "ПОДТВЕРДИТЬ", cBtnX + btnW / 2.0f, btnY + (btnH - fontBody.getLineHeight()) / 2, 0xFFFFFFFF);
                // Blank or whitespace-only names are ignored and rename mode stays open; otherwise
                // the trimmed name is sent.
                clickTargets.add(new ClickTarget(cBtnX, btnY, btnW, btnH, () -> {
                    if (!renameInput.trim().isEmpty()) {
                        FLPVNetwork.CHANNEL.sendToServer(new SquadActionRequestPacket(SquadActionRequestPacket.Action.RENAME, renameInput.trim()));
                        renameInput = "";
                        renameMode = false;
                        renameFocused = false;
                    }
                }));

                int bBtnX = x + w - 16 - btnW;
                boolean bHov = mouseX >= bBtnX && mouseX <= bBtnX + btnW && mouseY >= btnY && mouseY <= btnY + btnH;
                graphics.m_280509_(bBtnX, btnY, bBtnX + btnW, btnY + btnH, bHov ? 0xFF2A2420 : 0xFF14100E);
                FLPVMenusDesign.drawOutline(graphics, bBtnX, btnY, btnW, btnH, 1, 0xFF3D342E);
                fontBody.drawCentered(pose, "ОТМЕНА", bBtnX + btnW / 2.0f, btnY + (btnH - fontBody.getLineHeight()) / 2, 0xFFFFFFFF);
                clickTargets.add(new ClickTarget(bBtnX, btnY, btnW, btnH, () -> {
                    renameMode = false;
                    renameFocused = false;
                    renameInput = "";
                }));
            } else {
                // Spreads the four 34 px buttons evenly between the header rule and the delete
                // button, with gaps of at least 4 px. With 170 px available, the gap is
                // (170-136)/3 = 11.
                int delBtnY = p3Y + p3H - 56;
                int startY = p3LineY + 24;
                int endY = delBtnY - 16;
                int availableH = endY - startY;

                int btnH = 34;
                int totalBtnH = 4 * btnH;
                int btnGap = Math.max(4, (availableH - totalBtnH) / 3);
                int btnY = startY;

                boolean lHov = mouseX >= x + 16 && mouseX <= x + w - 16 && mouseY >= btnY && mouseY <= btnY + btnH;
                graphics.m_280509_(x + 16, btnY, x + w - 16, btnY + btnH, lHov ? 0xFF2A2420 : 0xFF14100E);
                FLPVMenusDesign.drawOutline(graphics, x + 16, btnY, w - 32, btnH, 1, 0xFF3D342E);
                fontBody.draw(pose, squad.closed() ? "ОТКРЫТЬ ОТРЯД" : "ЗАКРЫТЬ ОТРЯД", x + 28, btnY + (btnH - fontBody.getLineHeight()) / 2, 0xFFFFFFFF);
                // Sends the same CLOSE action whether the squad is open or closed; only the label
                // shows the direction.
                clickTargets.add(new ClickTarget(x + 16, btnY, w - 32, btnH, () -> {
                    FLPVNetwork.CHANNEL.sendToServer(new SquadActionRequestPacket(SquadActionRequestPacket.Action.CLOSE, ""));
                }));

                btnY += btnH + btnGap;
                boolean tHov = mouseX >= x + 16 && mouseX <= x + w - 16 && mouseY >= btnY && mouseY <= btnY + btnH;
                graphics.m_280509_(x + 16, btnY, x + w - 16, btnY + btnH, transferMode ? 0xFF10B981 : (tHov ? 0xFF2A2420 : 0xFF14100E));
                FLPVMenusDesign.drawOutline(graphics, x + 16, btnY, w - 32, btnH, 1, transferMode ? 0xFFA7F3D0 : 0xFF3D342E);
                fontBody.draw(pose, transferMode ? "ОТМЕНИТЬ ПЕРЕДАЧУ" : "ПЕРЕДАТЬ ПРАВА НА ОТРЯД", x + 28, btnY + (btnH - fontBody.getLineHeight()) / 2, 0xFFFFFFFF);
                // Turning transfer on or off always turns kick off, so member rows never show both
                // buttons.
                clickTargets.add(new ClickTarget(x + 16, btnY, w - 32, btnH, () -> {
                    transferMode = !transferMode;
                    kickMode = false;
                }));

                btnY += btnH + btnGap;
                boolean kHov = mouseX >= x + 16 && mouseX <= x + w - 16 && mouseY >= btnY && mouseY <= btnY + btnH;
                graphics.m_280509_(x + 16, btnY, x + w - 16, btnY + btnH, kickMode ? 0xFFEF4444 : (kHov ? 0xFF2A2420 : 0xFF14100E));
                FLPVMenusDesign.drawOutline(graphics, x + 16, btnY, w - 32, btnH, 1, kickMode ? 0xFFFCA5A5 : 0xFF3D342E);
                fontBody.draw(pose, kickMode ? "ОТМЕНИТЬ ВЫГОН" : "ВЫГНАТЬ ИЗ ОТРЯДА", x + 28, btnY + (btnH - fontBody.getLineHeight()) / 2, 0xFFFFFFFF);
                clickTargets.add(new ClickTarget(x + 16, btnY, w - 32, btnH, () -> {
                    kickMode = !kickMode;
                    transferMode = false;
                }));

                btnY += btnH + btnGap;
                boolean rHov = mouseX >= x + 16 && mouseX <= x + w - 16 && mouseY >= btnY && mouseY <= btnY + btnH;
                graphics.m_280509_(x + 16, btnY, x + w - 16, btnY + btnH, rHov ? 0xFF2A2420 : 0xFF14100E);
                FLPVMenusDesign.drawOutline(graphics, x + 16, btnY, w - 32, btnH, 1, 0xFF3D342E);
                fontBody.draw(pose, "ПОМЕНЯТЬ НАЗВАНИЕ ОТРЯДА", x + 28, btnY + (btnH - fontBody.getLineHeight()) / 2, 0xFFFFFFFF);
                // Opening rename clears the old buffer and focuses the input right away.
                clickTargets.add(new ClickTarget(x + 16, btnY, w - 32, btnH, () -> {
                    renameMode = true;
                    renameFocused = true;
                    renameInput = "";
                }));

                // The delete button sends the same LEAVE action as the member leave button and
                // resets all leader modes.
                delBtnY = p3Y + p3H - 56;
                int delBtnH = 46;
                boolean dHov = mouseX >= x + 16 && mouseX <= x + w - 16 && mouseY >= delBtnY && mouseY <= delBtnY + delBtnH;
                graphics.m_280509_(x + 16, delBtnY, x + w - 16, delBtnY + delBtnH, dHov ? 0xFFFF3333 : 0xFFFF1111);
                FLPVMenusDesign.drawOutline(graphics, x + 16, delBtnY, w - 32, delBtnH, 2, 0xFFFFAAAA);
                fontBtn.drawCentered(pose, "УДАЛИТЬ ОТРЯД", x + w / 2.0f, delBtnY + (delBtnH - fontBtn.getLineHeight()) / 2, 0xFFFFFFFF);
                clickTargets.add(new ClickTarget(x + 16, delBtnY, w - 32, delBtnH, () -> {
                    FLPVNetwork.CHANNEL.sendToServer(new SquadActionRequestPacket(SquadActionRequestPacket.Action.LEAVE, ""));
                    kickMode = false;
                    transferMode = false;
                    renameMode = false;
                }));
            }
        } else {
            fontHeader.draw(pose, "СОЗДАТЬ ОТРЯД", x + 20, p3Y + 16, 0xFFFFFFFF);
            int p3LineY = p3Y + 16 + fontHeader.getLineHeight() + 5;
            graphics.m_280509_(x + 20, p3LineY, x + w - 20, p3LineY + 2, 0xFFFE6D14);

            int inputY = p3LineY + 16;
            int inputH = 44;
            graphics.m_280509_(x + 16, inputY, x + w - 16, inputY + inputH, 0xFF0E0B0A);
            FLPVMenusDesign.drawOutline(graphics, x + 16, inputY, w - 32, inputH, 1, squadNameFocused ? 0xFFFE6D14 : 0xFF3D342E);

            if (squadNameInput.isEmpty() && !squadNameFocused) {
                fontBody.draw(pose, "НАЗВАНИЕ ОТРЯДА...", x + 28, inputY + (inputH - fontBody.getLineHeight()) / 2, 0xFF8A827E);
            } else {
                fontBody.draw(pose, squadNameInput, x + 28, inputY + (inputH - fontBody.getLineHeight()) / 2, 0xFFFFFFFF);
                if (squadNameFocused && System.currentTimeMillis() / 500L % 2L == 0L) {
                    int curX = x + 28 + fontBody.width(squadNameInput);
                    graphics.m_280509_(curX, inputY + 10, curX + 2, inputY + inputH - 10, 0xFFFFFFFF);
                }
            }
            clickTargets.add(new ClickTarget(x + 16, inputY, w - 32, inputH, () -> {
                squadNameFocused = true;
                renameFocused = false;
            }));

            // The embedded newline forces a line break in drawMultilineWarning, independent of the
            // wrap width.
            String desc = "ПОСЛЕ СОЗДАНИЯ СОБСТВЕННОГО ОТРЯДА\nВЫ СМОЖЕТЕ НАСТРАИВАТЬ ЕГО ПОД СЕБЯ.";
            drawMultilineWarning(graphics, desc, x + 16, inputY + inputH + 10, w - 32, fontDesc);

            int btnY = p3Y + p3H - 58;
            int btnH = 46;
            boolean bHov = mouseX >= x + 16 && mouseX <= x + w - 16 && mouseY >= btnY && mouseY <= btnY + btnH;
            graphics.m_280509_(x + 16, btnY, x + w - 16, btnY + btnH, bHov ? 0xFFFF7E2E : 0xFFFE6D14);
            FLPVMenusDesign.drawOutline(graphics, x + 16, btnY, w - 32, btnH, 2, 0xFFFE6D14);
            fontBtn.drawCentered(pose, "СОЗДАТЬ", x + w / 2.0f, btnY + (btnH - fontBtn.getLineHeight()) / 2, 0xFFFFFFFF);
            // Blank names are not sent; a valid name is trimmed, sent with CREATE, and the buffer
            // and focus are cleared.
            clickTargets.add(new ClickTarget(x + 16, btnY, w - 32, btnH, () -> {
                if (!squadNameInput.trim().isEmpty()) {
                    FLPVNetwork.CHANNEL.sendToServer(new SquadActionRequestPacket(SquadActionRequestPacket.Action.CREATE, squadNameInput.trim()));
                    squadNameInput = "";
                    squadNameFocused = false;
                }
            }));
        }
    }

    /**
     * Draws the map: texture, 10x10 grid, base areas, the route through capture points,
     * player-drawn lines and markers, teammates and leaders, the local player, coordinate labels,
     * the arrow-mode hint, the context menu and hover tooltips, in that order.
     */
    private void renderInteractiveMapColumn(GuiGraphics graphics, int x, int y, int w, int h, int mouseX, int mouseY, float partialTick) {
        PoseStack pose = graphics.m_280168_();
        com.eltavel.client.ui.FLPVFont fontCoords = com.eltavel.client.ui.FLPVFont.get(22.0f);
        com.eltavel.client.ui.FLPVFont fontSpawn = com.eltavel.client.ui.FLPVFont.get(11.0f);

        graphics.m_280509_(x, y, x + w, y + h, 0xFF080706);
        FLPVMenusDesign.drawOutline(graphics, x, y, w, h, 2, 0xFF3D342E);

        int mapX = innerMapX();
        int mapY = innerMapY();
        int mapW = innerMapW();
        int mapH = innerMapH();

        graphics.m_280509_(mapX, mapY, mapX + mapW, mapY + mapH, 0xFF050404);
        FLPVMenusDesign.drawOutline(graphics, mapX, mapY, mapW, mapH, 1, 0xFF2A2420);

        // Clips everything drawn on the map until endScissor, so zoomed content outside the inner
        // rectangle is hidden.
        FLPVMenusDesign.startScissor(this, mapX, mapY, mapX + mapW, mapY + mapH);

        // Without a map texture from client data, a bundled default image is drawn.
        ResourceLocation texture = FLPVClientData.mapTexture();
        if (texture == null) {
            texture = ResourceLocation.fromNamespaceAndPath("flpv", "textures/gui/menu/map_nuyky.png");
        }

        // At zoom 2 an 856 px wide map becomes 1712 px, so the allowed pan is ±428 and the left
        // edge can range from mapX-856 to mapX; the image always covers the viewport.
        double zoomedW = (double) mapW * mapZoom;
        double zoomedH = (double) mapH * mapZoom;

        double maxPanX = Math.max(0.0, (zoomedW - mapW) / 2.0);
        double maxPanY = Math.max(0.0, (zoomedH - mapH) / 2.0);
        // Clamps again every frame because a zoom-out shrinks the allowed pan after a drag was
        // clamped against a larger limit.
        mapPanX = Mth.m_14008_(mapPanX, -maxPanX, maxPanX);
        mapPanY = Mth.m_14008_(mapPanY, -maxPanY, maxPanY);

        double curMapX = (double) mapX + (mapW - zoomedW) / 2.0 + mapPanX;
        double curMapY = (double) mapY + (mapH - zoomedH) / 2.0 + mapPanY;

        RenderSystem.enableBlend();
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        graphics.m_280163_(texture, (int) curMapX, (int) curMapY, 0, 0, (int) zoomedW, (int) zoomedH, (int) zoomedW, (int) zoomedH);
        RenderSystem.disableBlend();

        // Ten equal cells per axis on the zoomed image; the 11 lines include both outer edges.
        double cellW = zoomedW / 10.0;
        double cellH = zoomedH / 10.0;
        for (int i = 0; i <= 10; i++) {
            int lineX = (int) (curMapX + i * cellW);
            graphics.m_280509_(lineX, (int) curMapY, lineX + 1, (int) (curMapY + zoomedH), 0x22FFFFFF);
            int lineY = (int) (curMapY + i * cellH);
            graphics.m_280509_((int) curMapX, lineY, (int) (curMapX + zoomedW), lineY + 1, 0x22FFFFFF);
        }

        // Отрисовка баз (RED/BLUE)
        for (com.eltavel.data.MapBase base : FLPVClientData.bases()) {
            // Base corners are projected, sorted, and then clipped to the inner map, because at
            // high zoom a base can reach past the visible area.
            int sx1 = worldToScreenX(base.minX(), curMapX, zoomedW);
            int sy1 = worldToScreenY(base.minZ(), curMapY, zoomedH);
            int sx2 = worldToScreenX(base.maxX(), curMapX, zoomedW);
            int sy2 = worldToScreenY(base.maxZ(), curMapY, zoomedH);

            int xMin = Math.min(sx1, sx2);
            int xMax = Math.max(sx1, sx2);
            int yMin = Math.min(sy1, sy2);
            int yMax = Math.max(sy1, sy2);

            // обрезаем по границам миникарты
            int dMinX = mapX;
            int dMaxX = mapX + mapW;
            int dMinY = mapY;
            int dMaxY = mapY + mapH;
            xMin = Math.max(xMin, dMinX);
            xMax = Math.min(xMax, dMaxX);
            yMin = Math.max(yMin, dMinY);
            yMax = Math.min(yMax, dMaxY);

            // база целиком вне карты
            if (xMin >= xMax || yMin >= yMax) continue;

            int baseColor = (base.team() == com.eltavel.data.MapBase.Team.RED) ? 0x22EF4444 : 0x223B82F6;
            int borderColor = (base.team() == com.eltavel.data.MapBase.Team.RED) ? 0xCCFF5555 : 0xCC5599FF;

            // Заполняем прямоугольник базы
            graphics.m_280509_(xMin, yMin, xMax, yMax, baseColor);

            // Рамка базы
            graphics.m_280509_(xMin, yMin, xMax, yMin + 1, borderColor);
            graphics.m_280509_(xMin, yMax - 1, xMax, yMax, borderColor);
            graphics.m_280509_(xMin, yMin, xMin + 1, yMax, borderColor);
            graphics.m_280509_(xMax - 1, yMin, xMax, yMax, borderColor);

            // Надпись "БАЗА" по центру, с подложкой
            String label = "БАЗА";
            int pad = 4;
            int labelW = fontSpawn.width(label) + pad * 2;
            int labelH = fontSpawn.getLineHeight() + pad * 2;
            // Centers the "БАЗА" label on the clipped rectangle, so a partly visible base keeps
            // its label on screen.
            int labelX = ((xMin + xMax) / 2) - labelW / 2;
            int labelY = ((yMin + yMax) / 2) - labelH / 2;

            graphics.m_280509_(labelX, labelY, labelX + labelW, labelY + labelH, 0xE0080706);
            FLPVMenusDesign.drawOutline(graphics, labelX, labelY, labelW, labelH, 1, borderColor);

            fontSpawn.draw(pose, label, labelX + pad, labelY + pad, 0xFFFFFFFF);
        }

        // Sorts a copy of the points by uppercase letter so the route runs A, B, C regardless of
        // list order or letter case.
        List<com.eltavel.data.CapturePoint> sortedPoints = new ArrayList<>(FLPVClientData.points());
        sortedPoints.sort((p1, p2) -> {
            char c1 = Character.toUpperCase(p1.letter());
            char c2 = Character.toUpperCase(p2.letter());
            return Character.compare(c1, c2);
        });

        // The route is drawn from the blue base center to the first point, then point to point,
        // and from the last point to the red base. A missing base only drops its end segment.
        double[] blueBase = getBaseCenter(com.eltavel.data.MapBase.Team.BLUE);
        if (blueBase != null && !sortedPoints.isEmpty()) {
            CapturePoint a = sortedPoints.get(0);
            drawMenuWorldLine(graphics, curMapX, curMapY, zoomedW, zoomedH, blueBase[0], blueBase[1], a.x(), a.z(), 0x883B82F6);
        }

        for (int i = 0; i < sortedPoints.size() - 1; i++) {
            CapturePoint pCurrent = sortedPoints.get(i);
            CapturePoint pNext = sortedPoints.get(i + 1);
            drawMenuWorldLine(graphics, curMapX, curMapY, zoomedW, zoomedH, pCurrent.x(), pCurrent.z(), pNext.x(), pNext.z(), 0x88FFFFFF);
        }

        double[] redBase = getBaseCenter(com.eltavel.data.MapBase.Team.RED);
        if (redBase != null && !sortedPoints.isEmpty()) {
            CapturePoint last = sortedPoints.get(sortedPoints.size() - 1);
            drawMenuWorldLine(graphics, curMapX, curMapY, zoomedW, zoomedH, redBase[0], redBase[1], last.x(), last.z(), 0x88EF4444);
        }

        // Each point is a 36 px square outlined in its owner color: red, blue, or white when
        // neither team owns it.
        for (com.eltavel.data.CapturePoint pt : FLPVClientData.points()) {
            int px = worldToScreenX(pt.x(), curMapX, zoomedW);
            int py = worldToScreenY(pt.z(), curMapY, zoomedH);

            int ptColor = pt.owner() == CapturePoint.Owner.RED ? 0xFFFF4A4A : (pt.owner() == CapturePoint.Owner.BLUE ? 0xFF4A9CFF : 0xFFFFFFFF);
            int half = 18;
            int size = half * 2;

            graphics.m_280509_(px - half, py - half, px + half, py + half, 0xFF0E0B0A);
            FLPVMenusDesign.drawOutline(graphics, px - half, py - half, size, size, 2, ptColor);

            fontCoords.drawCentered(pose, String.valueOf(Character.toUpperCase(pt.letter())), px, py - fontCoords.getLineHeight() / 2, ptColor);

            // Highlights the point named in the active leader order unless the action is "none";
            // "attack" is drawn red, and any other action blue with the defend label.
            if (Character.toUpperCase(pt.letter()) == Character.toUpperCase(FLPVClientData.activeLeaderOrderPoint)
                    && !FLPVClientData.activeLeaderOrderAction.equalsIgnoreCase("none")) {
                int accentColor = FLPVClientData.activeLeaderOrderAction.equalsIgnoreCase("attack")
                        ? 0xFFFF1A1A : 0xFF4A9CFF;

                long animTime = System.currentTimeMillis() % 1000;
                // The pulse factor swings between 0.85 and 1.15 once per second; the pose is moved
                // to the point so the outline is drawn around the origin.
                float scale = 1.0f + 0.15f * (float) Math.sin(animTime * Math.PI / 500.0);
                int pulseSize = Math.round(half * scale);

                pose.m_85836_();
                pose.m_252880_(px, py, 0);
                pose.m_85841_(scale, scale, 1.0f);
                FLPVMenusDesign.drawOutline(graphics, -pulseSize, -pulseSize, pulseSize * 2, pulseSize * 2, 2, accentColor);
                pose.m_85849_();

                String labelText = FLPVClientData.activeLeaderOrderAction.equalsIgnoreCase("attack") ? "АТАКОВАТЬ" : "ЗАЩИЩАТЬ";
                fontCoords.drawCentered(pose, labelText, px, py - 24, accentColor);
            }
        }

        // Hover is cleared and then set again by the loop below; while the context menu is open it
        // is left untouched, so the menu keeps its target.
        if (!showMapContextMenu) {
            hoveredLineRef = null;
        }

        // Lines with fewer than two points are skipped. A segment counts as hovered within 6 px of
        // the cursor, and later lines override earlier ones.
        for (MapLine line : FLPVClientData.lines()) {
            List<MapLinePoint> points = line.points();
            if (points.size() < 2) continue;
            int color = 0xFFFFD700;
            for (int i = 1; i < points.size(); i++) {
                int x1 = worldToScreenX(points.get(i - 1).x(), curMapX, zoomedW);
                int y1 = worldToScreenY(points.get(i - 1).z(), curMapY, zoomedH);
                int x2 = worldToScreenX(points.get(i).x(), curMapX, zoomedW);
                int y2 = worldToScreenY(points.get(i).z(), curMapY, zoomedH);
                drawLineThick(graphics, x1, y1, x2, y2, color);

                if (!showMapContextMenu && isPointNearSegment(mouseX, mouseY, x1, y1, x2, y2, 6.0)) {
                    hoveredLineRef = line;
                }

                // The arrowhead is drawn only at the end of the last segment, pointing along its
                // direction.
                if (i == points.size() - 1) {
                    drawArrowHead(graphics, x1, y1, x2, y2, color);
                }
            }
        }

        if (!showMapContextMenu) {
            hoveredMarkerRef = null;
        }

        for (MapMarker marker : FLPVClientData.markers()) {
            int mx = worldToScreenX(marker.x(), curMapX, zoomedW);
            int my = worldToScreenY(marker.z(), curMapY, zoomedH);
            int color = marker.type().color();

            // Danger markers are drawn larger (8 px fill with a 1 px black frame) than other types
            // (6 px), so they stand out at any zoom.
            if (marker.type() == MapMarkerType.DANGER) {
                graphics.m_280509_(mx - 4, my - 4, mx + 4, my + 4, 0xFF000000);
                graphics.m_280509_(mx - 3, my - 3, mx + 3, my + 3, color);
            } else {
                graphics.m_280509_(mx - 3, my - 3, mx + 3, my + 3, 0xFF000000);
                graphics.m_280509_(mx - 2, my - 2, mx + 2, my + 2, color);
            }

            // Hover uses an 8 px box around the marker; the last marker in the list that matches
            // wins.
            if (!showMapContextMenu && Math.abs(mouseX - mx) <= 8 && Math.abs(mouseY - my) <= 8) {
                hoveredMarkerRef = marker;
            }
        }

        // Draws the path placed so far, plus a preview segment from the last point to the cursor
        // while the cursor is over the map.
        if (drawingArrowMode && !pendingArrowPoints.isEmpty()) {
            int color = 0xFFFFAA00;
            for (int i = 1; i < pendingArrowPoints.size(); i++) {
                int x1 = worldToScreenX(pendingArrowPoints.get(i - 1).x(), curMapX, zoomedW);
                int y1 = worldToScreenY(pendingArrowPoints.get(i - 1).z(), curMapY, zoomedH);
                int x2 = worldToScreenX(pendingArrowPoints.get(i).x(), curMapX, zoomedW);
                int y2 = worldToScreenY(pendingArrowPoints.get(i).z(), curMapY, zoomedH);
                drawLineThick(graphics, x1, y1, x2, y2, color);
            }
            if (mouseX >= mapX && mouseX <= mapX + mapW && mouseY >= mapY && mouseY <= mapY + mapH) {
                int lastX = worldToScreenX(pendingArrowPoints.get(pendingArrowPoints.size() - 1).x(), curMapX, zoomedW);
                int lastY = worldToScreenY(pendingArrowPoints.get(pendingArrowPoints.size() - 1).z(), curMapY, zoomedH);
                drawLineThick(graphics, lastX, lastY, mouseX, mouseY, color);
            }
            for (MapLinePoint pt : pendingArrowPoints) {
                int px = worldToScreenX(pt.x(), curMapX, zoomedW);
                int py = worldToScreenY(pt.z(), curMapY, zoomedH);
                graphics.m_280509_(px - 2, py - 2, px + 2, py + 2, 0xFFFFFFFF);
            }
        }

        // Leader hover is tracked on its own and takes priority over marker and line tooltips.
        String hoveredLeaderName = null;
        Minecraft mc = Minecraft.m_91087_();
        for (LeaderInfo tm : FLPVClientData.teammates()) {
            // Skips the local player, matched by UUID or by case-insensitive name, because the
            // player gets a separate heading marker.
            if (mc.f_91074_ != null && ((tm.uuid() != null && tm.uuid().equals(mc.f_91074_.m_20148_())) || (tm.name() != null && tm.name().equalsIgnoreCase(mc.m_91094_().m_92546_())))) {
                continue;
            }
            // Teammate and squad-leader dots use worldToScreenX/Y like every other map object.
            int px = worldToScreenX(tm.x(), curMapX, zoomedW);
            int py = worldToScreenY(tm.z(), curMapY, zoomedH);

            // Only team leaders are hoverable in the teammate loop; ordinary teammates are plain 8
            // px green dots.
            boolean isSideLeader = FLPVClientData.isTeamLeader(tm.uuid());
            if (isSideLeader) {
                graphics.m_280509_(px - 6, py - 6, px + 6, py + 6, 0xFFFFD700);
                FLPVMenusDesign.drawOutline(graphics, px - 6, py - 6, 12, 12, 1, 0xFF000000);
                if (Math.abs(mouseX - px) <= 8 && Math.abs(mouseY - py) <= 8) {
                    hoveredLeaderName = tm.name().toUpperCase();
                }
            } else {
                graphics.m_280509_(px - 4, py - 4, px + 4, py + 4, 0xFF00FF00);
            }
        }

        // Squad leaders are drawn after teammates, so their 12 px squares sit on top and their
        // hover overrides a teammate's.
        for (LeaderInfo sl : FLPVClientData.squadLeaders()) {
            if (mc.f_91074_ != null && ((sl.uuid() != null && sl.uuid().equals(mc.f_91074_.m_20148_())) || (sl.name() != null && sl.name().equalsIgnoreCase(mc.m_91094_().m_92546_())))) {
                continue;
            }
            int px = worldToScreenX(sl.x(), curMapX, zoomedW);
            int py = worldToScreenY(sl.z(), curMapY, zoomedH);

            boolean isSideLeader = FLPVClientData.isTeamLeaderByName(sl.name());
            int color = isSideLeader ? 0xFFFFD300 : 0xFF22C55E;

            // Квадратный маркер с обводкой
            graphics.m_280509_(px - 6, py - 6, px + 6, py + 6, color);
            FLPVMenusDesign.drawOutline(graphics, px - 6, py - 6, 12, 12, 1, 0xFF000000);

            if (Math.abs(mouseX - px) <= 8 && Math.abs(mouseY - py) <= 8) {
                hoveredLeaderName = sl.name().toUpperCase();
            }
        }

        // The scissor ends before the player marker, letting it reach up to 16 px beyond the map
        // edge.
        FLPVMenusDesign.endScissor();

        if (mc.f_91074_ != null) {
            // Position and yaw are blended with partialTick between the previous and current
            // values, which keeps the marker moving smoothly between ticks.
            double playerX = Mth.m_14139_(partialTick, mc.f_91074_.f_19790_, mc.f_91074_.m_20185_());
            double playerZ = Mth.m_14139_(partialTick, mc.f_91074_.f_19792_, mc.f_91074_.m_20189_());
            int sx = worldToScreenX(playerX, curMapX, zoomedW);
            int sy = worldToScreenY(playerZ, curMapY, zoomedH);
            if (sx >= mapX - 16 && sx <= mapX + mapW + 16 && sy >= mapY - 16 && sy <= mapY + mapH + 16) {
                float yaw = Mth.m_14179_(partialTick, mc.f_91074_.f_19859_, mc.f_91074_.m_146908_());
                RenderSystem.enableBlend();
                FLPVMapPlayerMarker.draw(graphics, sx, sy, yaw);
            }
        }

        // Column letters A-J and row numbers 1-10 follow the zoomed grid and are drawn only when
        // their cell center is within the map, so labels scroll off with the grid.
        for (int i = 0; i < 10; i++) {
            int cx = (int) (curMapX + (i + 0.5) * cellW);
            if (cx >= mapX && cx <= mapX + mapW) {
                String letter = String.valueOf((char)('A' + i));
                fontCoords.drawCentered(pose, letter, cx, mapY - 22, 0xFFFFFFFF);
            }

            int cy = (int) (curMapY + (i + 0.5) * cellH) - fontCoords.getLineHeight() / 2;
            if (cy >= mapY - 10 && cy <= mapY + mapH) {
                String number = String.valueOf(i + 1);
                fontCoords.drawRight(pose, number, mapX - 8, cy, 0xFFFFFFFF);
            }
        }

        // The hint sits at the bottom left of the map for as long as arrow mode is active.
        if (drawingArrowMode) {
            com.eltavel.client.ui.FLPVFont fontInd = com.eltavel.client.ui.FLPVFont.get(12.0f);
            String text = "РЕЖИМ РИСОВАНИЯ СТРЕЛКИ (ENTER - ОК, ESC - ОТМЕНА)";
            int indW = fontInd.width(text) + 20;
            int indH = 34;

            int indX = mapX + 12;
            int indY = mapY + mapH - indH - 12;

            graphics.m_280509_(indX, indY, indX + indW, indY + indH, 0xEE0E0B0A);
            FLPVMenusDesign.drawOutline(graphics, indX, indY, indW, indH, 1, 0xFFFFAA00);
            fontInd.draw(pose, text, indX + 10, indY + (indH - fontInd.getLineHeight()) / 2, 0xFFFFAA00);
        }

        // The item list must match the one built in onMenuMouseClicked, which recomputes this
        // geometry for the hit test: one delete item when something is hovered, otherwise two
        // creation items.
        if (showMapContextMenu) {
            int cx = mapContextX;
            int cy = mapContextY;
            int itemH = 22;
            List<String> items = new ArrayList<>();
            boolean hasHovered = (hoveredMarkerRef != null || hoveredLineRef != null);

            if (hasHovered) {
                items.add("УДАЛИТЬ МЕТКУ");
            } else {
                items.add("ПОСТАВИТЬ МАРКЕР «ОПАСНОСТЬ»");
                items.add("НАРИСОВАТЬ СТРЕЛКУ");
            }

            int mw = 0;
            for (String s : items) mw = Math.max(mw, fontSpawn.width(s));
            int boxW = mw + 24;
            int boxH = items.size() * itemH + 6;

            // The menu flips left when it would pass the canvas width and up when it would pass
            // y=1080.
            int canvasW = (int)(f_96543_ / getScale());
            if (cx + boxW > canvasW) cx -= boxW;
            if (cy + boxH > 1080) cy -= boxH;

            graphics.m_280509_(cx, cy, cx + boxW, cy + boxH, 0xFF0E0B0A);
            FLPVMenusDesign.drawOutline(graphics, cx, cy, boxW, boxH, 1, 0xFFFE6D14);

            for (int i = 0; i < items.size(); i++) {
                int iy = cy + 3 + i * itemH;
                boolean hoverItem = (mouseX >= cx && mouseX <= cx + boxW && mouseY >= iy && mouseY <= iy + itemH);
                if (hoverItem) graphics.m_280509_(cx + 2, iy, cx + boxW - 2, iy + itemH, 0xFF2A201A);
                fontSpawn.draw(pose, items.get(i), cx + 12, iy + (itemH - fontSpawn.getLineHeight())/2, hoverItem ? 0xFFFFFFFF : 0xFFD1D5DB);
            }
        }

        // Only one tooltip is drawn, in the order leader, then marker, then line.
        if (hoveredLeaderName != null) {
            drawTacticalTooltip(graphics, mouseX, mouseY, List.of("ЛИДЕР: " + hoveredLeaderName));
        } else if (hoveredMarkerRef != null) {
            if (hoveredMarkerRef.type() == MapMarkerType.DANGER) {
                drawTacticalTooltip(graphics, mouseX, mouseY, List.of("ОПАСНОСТЬ", hoveredMarkerRef.name().toUpperCase(), "АВТОР: " + hoveredMarkerRef.owner().toUpperCase()));
            } else {
                drawTacticalTooltip(graphics, mouseX, mouseY, List.of("ТОЧКА: " + hoveredMarkerRef.name().toUpperCase(), "АВТОР: " + hoveredMarkerRef.owner().toUpperCase()));
            }
        } else if (hoveredLineRef != null) {
            drawTacticalTooltip(graphics, mouseX, mouseY, List.of("СТРЕЛКА", "АВТОР: " + hoveredLineRef.owner().toUpperCase()));
        }
    }

    /**
     * Greedy word wrap. Words are added while the line, including a joining space, fits in wrapW;
     * a newline inside a word ends the current line. Each line advances by the line height plus 4
     * px.
     */
    private void drawMultilineWarning(GuiGraphics graphics, String text, int x, int y, int wrapW, com.eltavel.client.ui.FLPVFont font) {
        String[] words = text.split(" ");
        StringBuilder currentLine = new StringBuilder();
        int curY = y;

        for (String word : words) {
            // The text before a newline continues the current line, and each later part starts a
            // new line once the current one is drawn.
            if (word.contains("\n")) {
                String[] parts = word.split("\n");
                for (int i = 0; i < parts.length; i++) {
                    if (i > 0 && currentLine.length() > 0) {
                        font.draw(graphics.m_280168_(), currentLine.toString(), x, curY, 0xFF8A827E);
                        curY += font.getLineHeight() + 4;
                        currentLine = new StringBuilder();
                    }
                    if (font.width(currentLine + " " + parts[i]) > wrapW) {
                        font.draw(graphics.m_280168_(), currentLine.toString(), x, curY, 0xFF8A827E);
                        curY += font.getLineHeight() + 4;
                        currentLine = new StringBuilder(parts[i]);
                    } else {
                        if (currentLine.length() > 0) currentLine.append(" ");
                        currentLine.append(parts[i]);
                    }
                }
            } else if (font.width(currentLine + " " + word) > wrapW) {
                font.draw(graphics.m_280168_(), currentLine.toString(), x, curY, 0xFF8A827E);
                curY += font.getLineHeight() + 4;
                currentLine = new StringBuilder(word);
            } else {
                if (currentLine.length() > 0) currentLine.append(" ");
                currentLine.append(word);
            }
        }
        // Draws the remaining words, which the loop never draws itself.
        if (currentLine.length() > 0) {
            font.draw(graphics.m_280168_(), currentLine.toString(), x, curY, 0xFF8A827E);
        }
    }

    /**
     * A single-line tooltip placed 12 px below and right of the cursor and kept 4 px inside the
     * canvas. Near the right edge, for example, x becomes canvasW - boxW - 4.
     */
    private void drawKitTooltip(GuiGraphics graphics, int mouseX, int mouseY, String title) {
        com.eltavel.client.ui.FLPVFont fontTitle = com.eltavel.client.ui.FLPVFont.get(14.0f);
        int pad = 6;
        int boxW = fontTitle.width(title.toUpperCase()) + pad * 2;
        int boxH = fontTitle.getLineHeight() + pad * 2;

        int canvasW = (int)(f_96543_ / getScale());
        int x = Math.min(mouseX + 12, canvasW - boxW - 4);
        int y = Math.min(mouseY + 12, 1080 - boxH - 4);

        graphics.m_280509_(x, y, x + boxW, y + boxH, 0xEE0B0908);
        FLPVMenusDesign.drawOutline(graphics, x, y, boxW, boxH, 1, 0xFFFE6D14);

        fontTitle.draw(graphics.m_280168_(), title.toUpperCase(), x + pad, y + pad, 0xFFFFFFFF);
    }

    /**
     * Clicks are handled in priority order: an open modal swallows every click, then an open
     * context menu, then the click targets from the last frame, then the map (right-click menu,
     * arrow points or starting a drag).
     */
    @Override
    protected boolean onMenuMouseClicked(int mouseX, int mouseY, int button) {
        int canvasW = (int)(f_96543_ / getScale());

        if (showLeaderLeaveWarning) {
            int modalW = 500;
            int modalH = 160;
            int modalX = (canvasW / 2) - (modalW / 2);
            // Recomputes the modal geometry with 540 as the vertical center; this must stay in
            // step with the drawing code, which centers on height / 2.
            int modalY = (540) - (modalH / 2);

            int btnW = 120;
            int btnH = 34;
            int btnX = (canvasW / 2) - (btnW / 2);
            int btnY = modalY + modalH - btnH - 18;

            // Only a left click on OK closes the warning; every other click is consumed so nothing
            // behind the modal reacts.
            if (button == 0 && mouseX >= btnX && mouseX <= btnX + btnW && mouseY >= btnY && mouseY <= btnY + btnH) {
                showLeaderLeaveWarning = false;
            }
            return true;
        }

        if (showDangerInput) {
            int modalW = 400;
            int modalH = 160;
            int modalX = (canvasW / 2) - (modalW / 2);
            int modalY = (540) - (modalH / 2);

            int btnW = 100;
            int btnH = 28;
            int btnY = modalY + modalH - btnH - 16;

            if (button == 0) {
                int cBtnX = modalX + 40;
                if (mouseX >= cBtnX && mouseX <= cBtnX + btnW && mouseY >= btnY && mouseY <= btnY + btnH) {
                    // The trimmed, uppercased text is sent even when empty, at the world position
                    // saved on right-click, with a two-minute lifetime.
                    String name = dangerInputText.trim().toUpperCase();
                    FLPVNetwork.CHANNEL.sendToServer(new MarkerCreateRequestPacket(MapMarkerType.DANGER, mapContextWorldX, mapContextWorldZ, name, MarkerTtl.TWO_MINUTES.ordinal()));
                    showDangerInput = false;
                    dangerInputText = "";
                }

                int bBtnX = modalX + modalW - btnW - 40;
                if (mouseX >= bBtnX && mouseX <= bBtnX + btnW && mouseY >= btnY && mouseY <= btnY + btnH) {
                    showDangerInput = false;
                    dangerInputText = "";
                }
            }
            return true;
        }

        // Rebuilds the item list and actions the same way the menu is drawn. Any click, on an item
        // or elsewhere, closes the menu afterwards.
        if (showMapContextMenu) {
            if (button == 0) {
                int cx = mapContextX;
                int cy = mapContextY;
                int itemH = 22;
                List<String> items = new ArrayList<>();
                List<Runnable> actions = new ArrayList<>();

                boolean hasHovered = (hoveredMarkerRef != null || hoveredLineRef != null);

                if (hasHovered) {
                    items.add("УДАЛИТЬ МЕТКУ");
                    actions.add(() -> {
                        // Deletes the marker if one is hovered, otherwise the line; the boolean
                        // flag tells the server which kind of id it is.
                        if (hoveredMarkerRef != null) {
                            FLPVNetwork.CHANNEL.sendToServer(new ElementDeleteRequestPacket(hoveredMarkerRef.id(), false));
                        } else if (hoveredLineRef != null) {
                            FLPVNetwork.CHANNEL.sendToServer(new ElementDeleteRequestPacket(hoveredLineRef.id(), true));
                        }
                    });
                } else {
                    items.add("ПОСТАВИТЬ МАРКЕР «ОПАСНОСТЬ»");
                    actions.add(() -> {
                        showDangerInput = true;
                        dangerInputText = "";
                    });
                    items.add("НАРИСОВАТЬ СТРЕЛКУ");
                    actions.add(() -> {
                        drawingArrowMode = true;
                        pendingArrowPoints.clear();
                    });
                }

                int mw = 0;
                com.eltavel.client.ui.FLPVFont fontSpawn = com.eltavel.client.ui.FLPVFont.get(11.0f);
                for (String s : items) mw = Math.max(mw, fontSpawn.width(s));
                int boxW = mw + 24;
                int boxH = items.size() * itemH + 6;

                // Applies the same flips as the drawing code so the hit boxes line up with the
                // drawn items.
                if (cx + boxW > canvasW) cx -= boxW;
                if (cy + boxH > 1080) cy -= boxH;

                for (int i = 0; i < items.size(); i++) {
                    int iy = cy + 3 + i * itemH;
                    if (mouseX >= cx && mouseX <= cx + boxW && mouseY >= iy && mouseY <= iy + itemH) {
                        actions.get(i).run();
                        break;
                    }
                }
            }
            showMapContextMenu = false;
            return true;
        }

        // Clearing focus before the targets run means a click outside the input boxes unfocuses
        // them, while a box's own target focuses it again.
        if (button == 0) {
            squadNameFocused = false;
            renameFocused = false;
            for (ClickTarget ct : clickTargets) {
                if (ct.contains(mouseX, mouseY)) {
                    ct.action.run();
                    return true;
                }
            }
        }

        // Rebuilds the map transform from the current zoom and pan to convert the click into world
        // coordinates.
        if (mouseX >= innerMapX() && mouseX <= innerMapX() + innerMapW() && mouseY >= innerMapY() && mouseY <= innerMapY() + innerMapH()) {
            int mapX = innerMapX();
            int mapY = innerMapY();
            int mapW = innerMapW();
            int mapH = innerMapH();

            double zoomedW = (double)mapW * mapZoom;
            double zoomedH = (double)mapH * mapZoom;
            double curMapX = (double)mapX + (mapW - zoomedW) / 2.0 + mapPanX;
            double curMapY = (double)mapY + (mapH - zoomedH) / 2.0 + mapPanY;

            if (button == 1) {
                // The context menu requires a squad or team leader, or m_20310_(2) being true for
                // the local player; for anyone else a right-click falls through and returns false.
                if (isSquadOrTeamLeader() || (Minecraft.m_91087_().f_91074_ != null && Minecraft.m_91087_().f_91074_.m_20310_(2))) {
                    showMapContextMenu = true;
                    mapContextX = mouseX;
                    mapContextY = mouseY;
                    mapContextWorldX = screenToWorldX(mouseX, curMapX, zoomedW);
                    mapContextWorldZ = screenToWorldY(mouseY, curMapY, zoomedH);
                    return true;
                }
            } else if (button == 0) {
                // In arrow mode each left click adds a world point instead of starting a drag.
                if (drawingArrowMode) {
                    double wx = screenToWorldX(mouseX, curMapX, zoomedW);
                    double wz = screenToWorldY(mouseY, curMapY, zoomedH);
                    pendingArrowPoints.add(new MapLinePoint(wx, wz));
                    return true;
                }
                // Any other left click on the map starts panning until the button is released.
                mapDragging = true;
                lastDragMouseX = mouseX;
                lastDragMouseY = mouseY;
                return true;
            }
        }
        return false;
    }

    /**
     * Adds the drag delta to the pan and clamps it as the renderer does; it also closes the
     * context menu so the menu does not float over a moved map.
     */
    @Override
    protected boolean onMenuMouseDragged(int mouseX, int mouseY, int button, double dragX, double dragY) {
        if (mapDragging && button == 0) {
            showMapContextMenu = false;
            mapPanX += dragX;
            mapPanY += dragY;

            double zoomedW = (double)innerMapW() * mapZoom;
            double zoomedH = (double)innerMapH() * mapZoom;
            double maxPanX = Math.max(0.0, (zoomedW - innerMapW()) / 2.0);
            double maxPanY = Math.max(0.0, (zoomedH - innerMapH()) / 2.0);

            mapPanX = Mth.m_14008_(mapPanX, -maxPanX, maxPanX);
            mapPanY = Mth.m_14008_(mapPanY, -maxPanY, maxPanY);
            return true;
        }
        return super.onMenuMouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    /**
     * Ends a map drag on left-button release; other releases go to the base class.
     */
    @Override
    protected boolean onMenuMouseReleased(int mouseX, int mouseY, int button) {
        if (button == 0 && mapDragging) {
            mapDragging = false;
            return true;
        }
        return super.onMenuMouseReleased(mouseX, mouseY, button);
    }

    /**
     * The spawn panel is checked first; it only consumes the wheel when there are more than two
     * spawns to scroll.
     */
    @Override
    protected boolean onMenuMouseScrolled(int mouseX, int mouseY, double delta) {
        if (mouseX >= panel2X && mouseX <= panel2X + panel2W && mouseY >= panel2Y && mouseY <= panel2Y + panel2H) {
            if (spawns.size() > 2) {
                if (delta < 0) {
                    // Scrolling down (negative delta) moves one row forward: with four spawns the
                    // index stops at 2.
                    spawnScrollIndex = Math.min(spawnScrollIndex + 1, spawns.size() - 2);
                } else if (delta > 0) {
                    spawnScrollIndex = Math.max(0, spawnScrollIndex - 1);
                }
                return true;
            }
        }

        // Zooms by 1.15 per wheel step within 1.0 to 4.0. One step up from 1.0 targets 1.15, and
        // one step down from 1.0 stays at 1.0.
        if (mouseX >= mapBoxX && mouseX <= mapBoxX + mapBoxW && mouseY >= mapBoxY && mouseY <= mapBoxY + mapBoxH) {
            showMapContextMenu = false;
            double scrollFactor = Math.pow(1.15, delta);
            targetZoom = Mth.m_14008_(targetZoom * scrollFactor, 1.0, 4.0);

            return true;
        }
        return super.onMenuMouseScrolled(mouseX, mouseY, delta);
    }

    /**
     * Key priority: squad-name input, rename input, danger text, arrow mode, then the map and menu
     * key bindings. Each text mode consumes every key so typing never triggers other bindings.
     */
    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (squadNameFocused) {
            if (keyCode == GLFW.GLFW_KEY_BACKSPACE) {
                if (!squadNameInput.isEmpty()) {
                    squadNameInput = squadNameInput.substring(0, squadNameInput.length() - 1);
                }
                return true;
            }
            // Enter creates the squad only for a non-blank trimmed name; otherwise focus stays so
            // the user can keep typing.
            if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
                if (!squadNameInput.trim().isEmpty()) {
                    FLPVNetwork.CHANNEL.sendToServer(new SquadActionRequestPacket(SquadActionRequestPacket.Action.CREATE, squadNameInput.trim()));
                    squadNameInput = "";
                    squadNameFocused = false;
                }
                return true;
            }
            // Escape only drops focus and keeps the typed text.
            if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
                squadNameFocused = false;
                return true;
            }
            return true;
        }

        if (renameFocused) {
            if (keyCode == GLFW.GLFW_KEY_BACKSPACE) {
                if (!renameInput.isEmpty()) {
                    renameInput = renameInput.substring(0, renameInput.length() - 1);
                }
                return true;
            }
            if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
                if (!renameInput.trim().isEmpty()) {
                    FLPVNetwork.CHANNEL.sendToServer(new SquadActionRequestPacket(SquadActionRequestPacket.Action.RENAME, renameInput.trim()));
                    renameInput = "";
                    renameMode = false;
                    renameFocused = false;
                }
                return true;
            }
            // Escape leaves rename mode entirely, but the buffer is only cleared the next time
            // rename is opened.
            if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
                renameFocused = false;
                renameMode = false;
                return true;
            }
            return true;
        }

        if (showDangerInput) {
            if (keyCode == GLFW.GLFW_KEY_BACKSPACE) {
                if (!dangerInputText.isEmpty()) {
                    dangerInputText = dangerInputText.substring(0, dangerInputText.length() - 1);
                }
                return true;
            }
            // Enter behaves like the Create button, including sending an empty name.
            if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
                String name = dangerInputText.trim().toUpperCase();
                FLPVNetwork.CHANNEL.sendToServer(new MarkerCreateRequestPacket(MapMarkerType.DANGER, mapContextWorldX, mapContextWorldZ, name, MarkerTtl.TWO_MINUTES.ordinal()));
                showDangerInput = false;
                dangerInputText = "";
                return true;
            }
            if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
                showDangerInput = false;
                dangerInputText = "";
                return true;
            }
            return true;
        }

        // Enter finishes the arrow and sends it only with at least two points; fewer are dropped.
        // Other keys are not consumed in arrow mode and fall through.
        if (drawingArrowMode) {
            if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
                if (pendingArrowPoints.size() >= 2) {
                    // Sends a copy because the pending list is cleared right after.
                    FLPVNetwork.CHANNEL.sendToServer(new LineCreateRequestPacket(new ArrayList<>(pendingArrowPoints), "СТРЕЛКА", MarkerTtl.TWO_MINUTES.ordinal()));
                }
                drawingArrowMode = false;
                pendingArrowPoints.clear();
                return true;
            }
            if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
                drawingArrowMode = false;
                pendingArrowPoints.clear();
                return true;
            }
        }

        // The same bindings that open the map or menu call m_7379_ here, toggling from inside the
        // menu.
        if (FLPVKeyMappings.OPEN_MAP.m_90832_(keyCode, scanCode) || FLPVKeyMappings.OPEN_MENU.m_90832_(keyCode, scanCode)) {
            m_7379_();
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    /**
     * Routes typed characters to the focused buffer in the order squad name, danger text, rename;
     * all three are capped at 24 characters.
     */
    @Override
    public boolean m_5534_(char codePoint, int modifiers) {
        if (squadNameFocused) {
            // Code points below 32 are control characters and are dropped; length is counted in
            // chars.
            if (squadNameInput.length() < 24 && codePoint >= 32) {
                squadNameInput = squadNameInput + codePoint;
            }
            return true;
        }

        if (showDangerInput) {
            if (dangerInputText.length() < 24 && codePoint >= 32) {
                dangerInputText = dangerInputText + codePoint;
            }
            return true;
        }

        if (renameFocused) {
            if (renameInput.length() < 24 && codePoint >= 32) {
                renameInput = renameInput + codePoint;
            }
            return true;
        }

        return super.m_5534_(codePoint, modifiers);
    }

    /**
     * With no selection, or a selection matching no grid cell, spawning is allowed. Otherwise the
     * first cell matching by name, or a header whose primaryKit equals the name, decides.
     */
    private boolean isCurrentSelectedKitAvailable() {
        if (selectedKitName == null || selectedKitBranch == null) {
            return true;
        }
        for (KitGridCell cell : gridCells) {
            boolean matches = (cell.kitName != null && cell.kitName.equals(selectedKitName))
                    || (cell.branch == selectedKitBranch && selectedKitName.equals(cell.branch.primaryKit()));
            if (matches) {
                return isKitAvailable(cell);
            }
        }
        return true;
    }

    /**
     * Availability rules in order: Elite needs FLPVClientData.hasElite, the commander kit needs
     * the player to be the squad leader, and the squad leader may only take the commander kit. The
     * commander ignores limits; any other kit needs a free slot or must be the kit the server
     * already has for this player.
     */
    private boolean isKitAvailable(KitGridCell cell) {
        String kitName = (cell.kitName != null) ? cell.kitName : cell.branch.primaryKit();
        // A header whose branch has no primaryKit can never be available.
        if (kitName == null) return false;

        boolean isCommander = kitName.equalsIgnoreCase("КОМАНДИР");
        boolean isLeader = false;

        String ownName = Minecraft.m_91087_().f_91074_ != null ? Minecraft.m_91087_().f_91074_.m_36316_().getName() : "";
        String leaderName = FLPVClientData.getOwnSquadLeaderName();
        // Leadership is decided by an exact, case-sensitive name match between the player's
        // profile and the own squad leader name.
        if (leaderName != null && leaderName.equals(ownName)) {
            isLeader = true;
        }

        // Elite is matched against three spellings so the lock applies whichever label the kit
        // carries.
        boolean isElite = kitName.equalsIgnoreCase("Elite") || kitName.equalsIgnoreCase("Элитный") || kitName.equalsIgnoreCase("Элита");
        boolean eliteLocked = isElite && !FLPVClientData.hasElite;

        if (eliteLocked) return false;
        if (isCommander && !isLeader) return false;
        if (!isCommander && isLeader) return false;

        int count = FLPVClientData.kitCounts().getOrDefault(kitName, 0);
        int limit = FLPVKitsCommon.getKitLimit(kitName, FLPVClientData.teamSize());

        boolean serverActive = FLPVClientData.kit().branch() == cell.branch && FLPVClientData.kit().kitName().equals(kitName);
        if (isCommander) {
            return true;
        }
        // The player's current server kit stays available even when full. With limit 2 and count
        // 2, a player already holding that kit passes, while another player does not.
        return count < limit || serverActive;
    }

    /**
     * Labels treated as branch-level roles; the squad list tints these orange.
     */
    private boolean isCategoryRole(String label) {
        return label.equals("ПОДДЕРЖКА")
                || label.equals("ШТУРМ")
                || label.equals("РАЗВЕДКА")
                || label.equals("ИНЖЕНЕРИЯ")
                || label.equals("КОМАНДОВАНИЕ")
                || label.equals("ЭЛИТА")
                || label.equals("КОМАНДИР");
    }

    /**
     * The leader always shows as commander, the local player shows their current kit name or
     * branch label, and other members get a label picked from a fixed list by their name's hash,
     * so the same name always gets the same label.
     */
    private String getMemberRoleLabel(FLPVSquadMember member) {
        if (member.leader()) return "КОМАНДИР";
        if (member.local()) {
            if (FLPVClientData.kit() != null && FLPVClientData.kit().kitName() != null && !FLPVClientData.kit().kitName().isEmpty()) {
                return FLPVClientData.kit().kitName().toUpperCase();
            } else {
                return FLPVClientData.kit().branch().label().toUpperCase();
            }
        }
        String[] roles = {"ШТУРМОВИК", "ПУЛЕМЁТЧИК", "МЕДИК", "РАЗВЕДЧИК", "СНАЙПЕР", "ИНЖЕНЕР", "ПОДДЕРЖКА"};
        int hash = Math.abs(member.name().hashCode());
        return roles[hash % roles.length];
    }

    /**
     * True when the local player is the team leader by UUID, or when their name matches the own
     * squad leader name ignoring case; false without a player.
     */
    private boolean isSquadOrTeamLeader() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return false;
        if (FLPVClientData.isTeamLeader(mc.f_91074_.m_20148_())) return true;
        String leader = FLPVClientData.getOwnSquadLeaderName();
        return leader != null && leader.equalsIgnoreCase(mc.m_91094_().m_92546_());
    }

    /**
     * Maps a world X into the zoomed map using the map bounds from settings, or X/2000 without
     * usable settings. Example: minX -500 and width 1000 put world X 0 at nx 0.5, the horizontal
     * middle of the image.
     */
    private int worldToScreenX(double wx, double curMapX, double zoomedW) {
        FLPVSettings settings = FLPVClientData.settings();
        double nx;
        if (settings.isUsable() && settings.width() > 0.0) {
            nx = (wx - settings.minX()) / settings.width();
        } else {
            nx = wx / 2000.0;
        }
        // Clamping to 0..1 pins objects outside the map bounds to the image edge instead of
        // drawing them off the map.
        return (int) (curMapX + Mth.m_14008_(nx, 0.0, 1.0) * zoomedW);
    }

    private int worldToScreenY(double wz, double curMapY, double zoomedH) {
        FLPVSettings settings = FLPVClientData.settings();
        double nz;
        if (settings.isUsable() && settings.height() > 0.0) {
            nz = (wz - settings.minZ()) / settings.height();
        } else {
            nz = wz / 2000.0;
        }
        return (int) (curMapY + Mth.m_14008_(nz, 0.0, 1.0) * zoomedH);
    }

    /**
     * Inverse of worldToScreenX for clicks. The fallback multiplies by 2000, matching the forward
     * fallback that divides by 2000.
     */
    private double screenToWorldX(double mouseX, double curMapX, double zoomedW) {
        FLPVSettings settings = FLPVClientData.settings();
        // The inverse mapping is not clamped, so a click on the image always yields a position
        // inside the map bounds.
        double nx = (mouseX - curMapX) / zoomedW;
        if (settings.isUsable() && settings.width() > 0.0) {
            return settings.minX() + nx * settings.width();
        }
        return nx * 2000.0;
    }

    private double screenToWorldY(double mouseY, double curMapY, double zoomedH) {
        FLPVSettings settings = FLPVClientData.settings();
        double nz = (mouseY - curMapY) / zoomedH;
        if (settings.isUsable() && settings.height() > 0.0) {
            return settings.minZ() + nz * settings.height();
        }
        return nz * 2000.0;
    }

    /**
     * Tests whether a point lies within maxDist of a segment by projecting it onto the segment
     * with t clamped to 0..1. For the segment (0,0)-(10,0) and point (5,4): t = 0.5, the
     * projection is (5,0) and the distance 4 is within 6. A zero-length segment falls back to the
     * distance to its single point.
     */
    private boolean isPointNearSegment(double px, double py, double x1, double y1, double x2, double y2, double maxDist) {
        double l2 = (x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1);
        if (l2 == 0) return Math.sqrt((px - x1)*(px - x1) + (py - y1)*(py - y1)) <= maxDist;

        double t = ((px - x1) * (x2 - x1) + (py - y1) * (y2 - y1)) / l2;
        t = Math.max(0, Math.min(1, t));

        double projectionX = x1 + t * (x2 - x1);
        double projectionY = y1 + t * (y2 - y1);
        double dist = Math.sqrt((px - projectionX) * (px - projectionX) + (py - projectionY) * (py - projectionY));

        return dist <= maxDist;
    }

    /**
     * Integer Bresenham walk that fills one pixel per step, including both endpoints. From (0,0)
     * to (3,1) it fills (0,0), (1,0), (2,1) and (3,1).
     */
    private void drawLine1px(GuiGraphics graphics, int x1, int y1, int x2, int y2, int color) {
        int dx = Math.abs(x2 - x1);
        int dy = Math.abs(y2 - y1);
        int sx = x1 < x2 ? 1 : -1;
        int sy = y1 < y2 ? 1 : -1;
        int err = dx - dy;

        while (true) {
            graphics.m_280509_(x1, y1, x1 + 1, y1 + 1, color);
            if (x1 == x2 && y1 == y2) break;
            int e2 = err << 1;
            if (e2 > -dy) { err -= dy; x1 += sx; }
            if (e2 < dx)  { err += dx; y1 += sy; }
        }
    }

    /**
     * Adds two copies of the line offset by one pixel perpendicular to its direction, about 3 px
     * thick. A horizontal line gets the offset (0,1); a 45° line gets (-1,1).
     */
    private void drawLineThick(GuiGraphics graphics, int x1, int y1, int x2, int y2, int color) {
        drawLine1px(graphics, x1, y1, x2, y2, color);
        double angle = Math.atan2(y2 - y1, x2 - x1);
        double ortho = angle + Math.PI / 2.0;

        int dx = (int) Math.round(Math.cos(ortho));
        int dy = (int) Math.round(Math.sin(ortho));

        drawLine1px(graphics, x1 + dx, y1 + dy, x2 + dx, y2 + dy, color);
        drawLine1px(graphics, x1 - dx, y1 - dy, x2 - dx, y2 - dy, color);
    }

    /**
     * Two 16 px strokes at ±30° back from the tip. For a line from (0,0) to (100,0) they end near
     * (86,8) and (86,-8).
     */
    private void drawArrowHead(GuiGraphics graphics, int x1, int y1, int x2, int y2, int color) {
        double angle = Math.atan2(y2 - y1, x2 - x1);
        int arrowLength = 16;
        double arrowAngle = Math.PI / 6.0;

        int ax1 = (int) (x2 - arrowLength * Math.cos(angle - arrowAngle));
        int ay1 = (int) (y2 - arrowLength * Math.sin(angle - arrowAngle));
        int ax2 = (int) (x2 - arrowLength * Math.cos(angle + arrowAngle));
        int ay2 = (int) (y2 - arrowLength * Math.sin(angle + arrowAngle));

        drawLineThick(graphics, x2, y2, ax1, ay1, color);
        drawLineThick(graphics, x2, y2, ax2, ay2, color);
    }

    /**
     * Multi-line tooltip: width from the widest line, height from the line count with 3 px gaps,
     * and the same cursor offset and edge clamping as the kit tooltip.
     */
    private void drawTacticalTooltip(GuiGraphics graphics, int mouseX, int mouseY, List<String> lines) {
        com.eltavel.client.ui.FLPVFont font = com.eltavel.client.ui.FLPVFont.get(11.0f);
        int pad = 6;
        int gap = 3;

        int maxW = 0;
        for (String line : lines) {
            maxW = Math.max(maxW, font.width(line));
        }

        int boxW = maxW + pad * 2;
        int boxH = pad * 2 + (lines.size() * font.getLineHeight()) + (lines.size() - 1) * gap;

        int canvasW = (int)(f_96543_ / getScale());
        int x = Math.min(mouseX + 12, canvasW - boxW - 4);
        int y = Math.min(mouseY + 12, 1080 - boxH - 4);

        graphics.m_280509_(x, y, x + boxW, y + boxH, 0xEE0B0908);
        FLPVMenusDesign.drawOutline(graphics, x, y, boxW, boxH, 1, 0xFF4A3E36);

        int textY = y + pad;
        for (int i = 0; i < lines.size(); i++) {
            // A first line starting with "ОПАСНОСТЬ" or "ВНИМАНИЕ" is drawn red, which marks the
            // danger tooltip title.
            int color = (i == 0 && (lines.get(0).startsWith("ОПАСНОСТЬ") || lines.get(0).startsWith("ВНИМАНИЕ"))) ? 0xFFEF4444 : 0xFFFFFFFF;
            font.draw(graphics.m_280168_(), lines.get(i), x + pad, textY, color);
            textY += font.getLineHeight() + gap;
        }
    }

    /**
     * Maps a role or branch label to its icon; returns null for null or unknown labels, and
     * callers then draw the text without an icon.
     */
    public static ResourceLocation getRoleIcon(String roleName) {
        if (roleName == null) return null;
        // Trimming, Locale.ROOT lower-casing and replacing ё with е let labels such as
        // "ПУЛЕМЁТЧИК" or " Медик " match the lowercase cases below.
        String normalized = roleName.trim().toLowerCase(java.util.Locale.ROOT).replace('ё', 'е');

        return switch (normalized) {
            // Ветка "КОМАНДОВАНИЕ"
            case "командование" -> ResourceLocation.fromNamespaceAndPath("flpv", "textures/gui/icons/ic16.png");
            case "командир" -> ResourceLocation.fromNamespaceAndPath("flpv", "textures/gui/icons/ic4.png");

            // Ветка "ИНЖЕНЕРИЯ"
            case "инженерия" -> ResourceLocation.fromNamespaceAndPath("flpv", "textures/gui/icons/ic8.png");
            case "инженер" -> ResourceLocation.fromNamespaceAndPath("flpv", "textures/gui/icons/ic6.png");
            case "артилерист", "артиллерист" -> ResourceLocation.fromNamespaceAndPath("flpv", "textures/gui/icons/ic9.png");
            case "анти-танк", "антитанк" -> ResourceLocation.fromNamespaceAndPath("flpv", "textures/gui/icons/ic12.png");

            // Ветка "ПОДДЕРЖКА"
            case "поддержка" -> ResourceLocation.fromNamespaceAndPath("flpv", "textures/gui/icons/ic1.png");
            case "медик" -> ResourceLocation.fromNamespaceAndPath("flpv", "textures/gui/icons/ic2.png");
            case "гранатометчик", "гранатомётчик" -> ResourceLocation.fromNamespaceAndPath("flpv", "textures/gui/icons/ic11.png");

            // Ветка "РАЗВЕДКА"
            case "разведка" -> ResourceLocation.fromNamespaceAndPath("flpv", "textures/gui/icons/ic18.png");
            case "разведчик" -> ResourceLocation.fromNamespaceAndPath("flpv", "textures/gui/icons/ic14.png");
            case "снайпер" -> ResourceLocation.fromNamespaceAndPath("flpv", "textures/gui/icons/ic13.png");

            // Ветка "ШТУРМ"
            case "штурм" -> ResourceLocation.fromNamespaceAndPath("flpv", "textures/gui/icons/ic17.png");
            case "штурмовик" -> ResourceLocation.fromNamespaceAndPath("flpv", "textures/gui/icons/ic5.png");
            case "пулеметчик", "пулемётчик" -> ResourceLocation.fromNamespaceAndPath("flpv", "textures/gui/icons/ic15.png");

            // Ветка "ЭЛИТА"
            case "elite", "элитный", "элита" -> ResourceLocation.fromNamespaceAndPath("flpv", "textures/gui/icons/ic10.png");

            default -> null;
        };
    }

    /**
     * Returns the center of the first base of the team, or null when there is none; the route
     * drawing then skips that base's segment.
     */
    private double[] getBaseCenter(com.eltavel.data.MapBase.Team team) {
        for (com.eltavel.data.MapBase base : FLPVClientData.bases()) {
            if (base.team() == team) {
                return new double[]{base.centerX(), base.centerZ()};
            }
        }
        return null;
    }

    /**
     * Projects both world endpoints with the clamped mapping and draws a 3 px line between them,
     * so a route end outside the map bounds lands on the map edge.
     */
    private void drawMenuWorldLine(GuiGraphics graphics, double curMapX, double curMapY, double zoomedW, double zoomedH, double wx1, double wz1, double wx2, double wz2, int color) {
        int x1 = worldToScreenX(wx1, curMapX, zoomedW);
        int y1 = worldToScreenY(wz1, curMapY, zoomedH);
        int x2 = worldToScreenX(wx2, curMapX, zoomedW);
        int y2 = worldToScreenY(wz2, curMapY, zoomedH);

        drawLineThick(graphics, x1, y1, x2, y2, color);
    }
}
