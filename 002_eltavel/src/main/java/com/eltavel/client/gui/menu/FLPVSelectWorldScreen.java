/*
 * Shows a singleplayer world picker that loads level summaries asynchronously from the client's
 * level storage, filters them by a typed search string, and draws a scrollable list with icons, a
 * tab strip and four action buttons. reloadWorldList fills allLevels, and updateFilter derives
 * filteredLevels from it and keeps selectedIdx and scrollOffset in range. The render pass and the
 * click handler rebuild the same layout from the same constants, so hit boxes line up with what
 * was drawn. Icons are read on a background executor and cached by level id, and a placeholder
 * square is drawn until one is ready.
 */
package com.eltavel.client.gui.menu;

import com.eltavel.FLPV;
import com.eltavel.client.ui.FLPVFont;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.worldselection.CreateWorldScreen;
import net.minecraft.client.gui.screens.worldselection.EditWorldScreen;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.level.storage.LevelStorageSource;
import net.minecraft.world.level.storage.LevelSummary;
import org.lwjgl.glfw.GLFW;

public final class FLPVSelectWorldScreen extends FLPVTitleBaseScreen {

    /**
     * One shared formatter built with the default locale's pattern, used for each row's
     * last-played date during rendering.
     */
    private static final DateFormat DATE_FORMAT = new SimpleDateFormat();

    /**
     * Every summary from the last completed load; filteredLevels is always rebuilt from this list
     * and never edited directly.
     */
    private final List<LevelSummary> allLevels = new ArrayList<>();
    private final List<LevelSummary> filteredLevels = new ArrayList<>();
    /**
     * Concurrent because entries are added from the icon loader's completion stage, which can run
     * off the render thread, while rendering reads it.
     */
    private final Map<String, ResourceLocation> worldIcons = new ConcurrentHashMap<>();
    /**
     * One future per level id, created only on the first request. Entries are never removed, so a
     * level whose icon load returned null is not retried and keeps its placeholder.
     */
    private final Map<String, CompletableFuture<ResourceLocation>> pendingIcons = new HashMap<>();

    /**
     * Index into filteredLevels, with -1 meaning nothing is selected. It refers to a position
     * rather than a world, so refiltering can leave it pointing at a different world.
     */
    private int selectedIdx = -1;
    /**
     * Pixels the list content is shifted up, kept between 0 and the content height minus the
     * visible list height.
     */
    private double scrollOffset = 0.0;
    private String searchBoxText = "";
    private boolean searchFocused = false;

    /**
     * Time and row of the previous row click, compared in onMenuMouseClicked to detect a double
     * click within 350 ms.
     */
    private long lastClickTime = 0;
    private int lastClickIdx = -1;

    private boolean worldsLoading = false;
    private String worldsLoadError = null;

    public FLPVSelectWorldScreen() {
        super(Component.m_237113_("FrontPole Singleplayer"), FLPVTopBar.NavTab.PLAY);
    }

    @Override
    protected void m_7856_() {
        // The base setup runs first, and then a fresh world list is requested each time this runs.
        super.m_7856_();
        reloadWorldList();
    }

    private void reloadWorldList() {
        // The list is cleared and refiltered before the async call, so the screen immediately
        // shows an empty list with the loading message instead of stale rows.
        worldsLoading = true;
        worldsLoadError = null;
        allLevels.clear();
        updateFilter();

        Minecraft mc = Minecraft.m_91087_();
        LevelStorageSource source = mc.m_91392_();

        // Асинхронно загружаем список сохранений
        source.m_230813_(source.m_230833_()).whenComplete((list, err) -> {
            // The callback is handed to the client thread with mc.execute, so allLevels and
            // filteredLevels are only changed on the thread that also renders and handles input.
            mc.execute(() -> {
                worldsLoading = false;
                // This clears again because the whole result replaces the list. On an error, or if
                // the list is null, the screen is left with no worlds.
                allLevels.clear();
                if (err != null) {
                    worldsLoadError = "Не удалось загрузить список миров";
                    FLPV.LOGGER.error("Failed to load world list", err);
                } else if (list != null) {
                    allLevels.addAll(list);
                }
                updateFilter();
            });
        });
    }

    private void updateFilter() {
        filteredLevels.clear();
        // The query is trimmed and lower-cased and matched as a substring against both the display
        // name and the level id, so "NEW" matches a world named "New Base". An empty query keeps
        // every world.
        String q = searchBoxText.trim().toLowerCase();
        for (LevelSummary s : allLevels) {
            if (q.isEmpty() || s.m_78361_().toLowerCase().contains(q) || s.m_78358_().toLowerCase().contains(q)) {
                filteredLevels.add(s);
            }
        }
        // If the old selection is past the end, it moves to the first row, or to -1 when nothing
        // matched. A selection that is still in range is left on the same index.
        if (selectedIdx >= filteredLevels.size()) {
            selectedIdx = filteredLevels.isEmpty() ? -1 : 0;
        }
        clampScroll(getListHeight(f_96544_));
    }

    /**
     * Vertical layout of the list box, which must match renderMenuContent. The list top is 98 + 52
     * + 20 + 44 + 20 = 234, so on a 1080-high canvas the list is 1080 - 234 - 100 - 20 = 726 px
     * tall.
     */
    private int getListHeight(int canvasHeight) {
        // Нижние кнопки: оставляем 100px от низа
        int subBarY = 98;
        int subBarH = 52;
        int searchY = subBarY + subBarH + 20;
        int searchH = 44;
        int listY = searchY + searchH + 20;

        int bottomBarH = 100;

        return canvasHeight - listY - bottomBarH - 20;
    }

    private void clampScroll(int listH) {
        int itemH = 88;
        int itemGap = 10;
        // Each row takes 88 + 10 = 98 px, plus 8 px of top padding. With 10 worlds the content is
        // 988 px, so in a 726 px list the offset is clamped to 0..262. An empty list, or one
        // shorter than the box, clamps it to 0.
        int contentH = filteredLevels.isEmpty() ? 0 : filteredLevels.size() * (itemH + itemGap) + 8;
        double maxScroll = Math.max(0, contentH - listH);
        scrollOffset = Mth.m_14008_(scrollOffset, 0, maxScroll);
    }

    private String truncate(FLPVFont font, String text, float maxWidth) {
        // Null, empty, or already fitting text is returned unchanged.
        if (text == null || text.isEmpty() || font.getWidth(text) <= maxWidth) return text;
        String ellipsis = "...";
        String trimmed = text;
        // Characters are dropped from the end one at a time until the text plus "..." fits. At
        // least one character is always kept, so very narrow widths still produce something like
        // "W..." that may overflow.
        while (trimmed.length() > 1 && font.getWidth(trimmed + ellipsis) > maxWidth) {
            trimmed = trimmed.substring(0, trimmed.length() - 1);
        }
        return trimmed + ellipsis;
    }

    /**
     * Called from render for every visible row each frame. It returns the cached location once the
     * load has finished, or null so the caller draws the placeholder.
     */
    private ResourceLocation requestWorldIcon(LevelSummary summary) {
        String levelId = summary.m_78358_();
        ResourceLocation cached = worldIcons.get(levelId);
        if (cached != null) return cached;

        // Запускаем асинхронную загрузку, чтобы не лагать в главном потоке
        pendingIcons.computeIfAbsent(levelId, id -> {
            return CompletableFuture.supplyAsync(() -> loadWorldIcon(id), Util.m_183991_())
                    .thenApply(loc -> {
                        if (loc != null) {
                            worldIcons.put(id, loc);
                        }
                        return loc;
                    });
        });

        return null; // Пока иконка грузится, возвращаем null
    }

    private ResourceLocation loadWorldIcon(String levelId) {
        Minecraft mc = Minecraft.m_91087_();
        // The storage access is opened in try-with-resources so it is closed whether or not the
        // icon is found.
        try (LevelStorageSource.LevelStorageAccess access = mc.m_91392_().m_289864_(levelId)) {
            Optional<Path> iconPath = access.m_182514_();
            if (iconPath.isEmpty() || !Files.exists(iconPath.get())) return null;

            try (InputStream in = Files.newInputStream(iconPath.get());
                 NativeImage image = NativeImage.m_85058_(in)) {
                // The decoded image is closed when this try block ends, so its pixels are copied
                // into a new image that the texture keeps.
                NativeImage copy = new NativeImage(image.m_85102_(), image.m_84982_(), image.m_85084_(), false);
                copy.m_85054_(image);
                DynamicTexture texture = new DynamicTexture(copy);
                // Any character outside lower-case letters, digits, '_', '.' and '-' becomes '_',
                // so "My World" becomes "_y__orld", which gives a valid resource path.
                String safeId = levelId.replaceAll("[^a-z0-9_.-]", "_");
                ResourceLocation iconLocation = ResourceLocation.fromNamespaceAndPath("flpv", "world_icon/" + safeId);
                // Registration with the texture manager is posted to the client thread, while the
                // location is returned at once and cached by the thenApply in requestWorldIcon.
                mc.execute(() -> mc.m_91097_().m_118495_(iconLocation, texture));
                return iconLocation;
            }
        } catch (Throwable ignored) {
            return null;
        }
    }

    @Override
    protected void renderMenuContent(GuiGraphics graphics, int width, int height, int mouseX, int mouseY, float partialTick) {
        PoseStack pose = graphics.m_280168_();

        FLPVFont fontHeader = FLPVFont.getNoAA(18f);
        FLPVFont fontWorldTitle = FLPVFont.getNoAA(16f);
        FLPVFont fontInfo = FLPVFont.getNoAA(12f);
        FLPVFont fontBtn = FLPVFont.getNoAA(18f);

        graphics.m_280024_(0, 98, width, height, 0x441E1611, 0xDD000000);

        // --- 1. ПОД-ПАНЕЛЬ (ВКЛАДКИ МИРОВ) ---
        int subBarY = 98;
        int subBarH = 52;
        graphics.m_280509_(0, subBarY, width, subBarY + subBarH, 0xFF0B0908);
        graphics.m_280509_(0, subBarY + subBarH - 3, width, subBarY + subBarH, 0xFFFE6D14); // Оранжевая черта

        // The tab strip is centred from the measured widths of both titles with a 60 px gap.
        // onMenuMouseClicked repeats this arithmetic to find the multiplayer tab.
        int singleW = fontHeader.width(FLPVPlayScreen.PlayMode.SINGLEPLAYER.title);
        int multiW = fontHeader.width(FLPVPlayScreen.PlayMode.MULTIPLAYER.title);
        int tabGap = 60;
        int totalSubW = singleW + tabGap + multiW;
        int subStartX = width / 2 - totalSubW / 2;
        int tabY = subBarY + (subBarH - fontHeader.getLineHeight()) / 2;

        int singleX = subStartX;
        fontHeader.draw(pose, FLPVPlayScreen.PlayMode.SINGLEPLAYER.title, singleX, tabY, 0xFFFFFFFF);
        graphics.m_280509_(singleX, subBarY + subBarH - 4, singleX + singleW, subBarY + subBarH, 0xFFFE6D14);

        int multiX = singleX + singleW + tabGap;
        // The hover box extends 12 px past the title on each side and covers the full bar height.
        boolean isMultiHover = mouseX >= multiX - 12 && mouseX <= multiX + multiW + 12 && mouseY >= subBarY && mouseY <= subBarY + subBarH;
        fontHeader.draw(pose, FLPVPlayScreen.PlayMode.MULTIPLAYER.title, multiX, tabY, (isMultiHover ? 0xFFFFFFFF : 0xFF8A827E));

        // --- 2. ПОИСКОВАЯ СТРОКА ---
        int searchW = 440;
        int searchH = 44;
        int searchX = width / 2 - searchW / 2;
        int searchY = subBarY + subBarH + 20;

        graphics.m_280509_(searchX, searchY, searchX + searchW, searchY + searchH, 0xFF14100E);
        FLPVMenusDesign.drawOutline(graphics, searchX, searchY, searchW, searchH, 2, searchFocused ? 0xFFFE6D14 : 0xFF3D342E);

        // The placeholder is shown only when the box is empty and unfocused, so focusing an empty
        // box shows blank text.
        String displaySearch = searchBoxText.isEmpty() && !searchFocused ? "ПОИСК МИРА..." : searchBoxText;
        int searchColor = searchBoxText.isEmpty() && !searchFocused ? 0xFF5C524C : 0xFFFFFFFF;
        int searchTextY = searchY + (searchH - fontInfo.getLineHeight()) / 2;
        fontInfo.draw(pose, displaySearch, searchX + 16, searchTextY, searchColor);

        FLPVMenusDesign.drawSearchIcon(graphics, searchX + searchW - 24, searchY + searchH / 2, 16, searchFocused ? 0xFFFE6D14 : 0xFF8A827E);

        // --- 3. СПИСОК МИРОВ ---
        int listX = 160;
        int listW = width - 320;
        int listY = searchY + searchH + 20;
        int bottomBarH = 100;
        int listH = getListHeight(height);

        // The scroll offset is clamped again each frame, because the canvas height, and so the
        // list height, can change between frames.
        clampScroll(listH);

        graphics.m_280509_(listX, listY, listX + listW, listY + listH, 0xFF080706);
        FLPVMenusDesign.drawOutline(graphics, listX, listY, listW, listH, 2, 0xFF3D342E);

        // The region is inset 2 px on each side so rows scrolled partly out of the list do not
        // paint over its outline.
        graphics.m_280588_(listX + 2, listY + 2, listX + listW - 2, listY + listH - 2);
        int itemH = 88;
        int itemGap = 10;
        // The first row starts 8 px below the list top, matching the 8 px padding counted in
        // clampScroll.
        int curY = (int) (listY + 8 - scrollOffset);

        // Максимальная ширина текста
        float textMaxW = listW - 170;

        for (int i = 0; i < filteredLevels.size(); i++) {
            LevelSummary summary = filteredLevels.get(i);
            int iy = curY;
            // Rows wholly above or below the list box are skipped, but curY still advances by 98
            // so later rows keep their positions.
            if (iy + itemH < listY || iy > listY + listH) {
                curY += itemH + itemGap;
                continue;
            }
            boolean isHover = mouseX >= listX + 8 && mouseX <= listX + listW - 8 && mouseY >= iy && mouseY <= iy + itemH;
            boolean isSel = (i == selectedIdx);

            graphics.m_280509_(listX + 8, iy, listX + listW - 8, iy + itemH, isSel ? 0xFF1C1613 : (isHover ? 0xFF14100E : 0xFF0D0B0A));

            int borderCol = isSel ? 0xFFFE6D14 : (isHover ? 0xFFFFFFFF : 0xFF2A221D);
            FLPVMenusDesign.drawOutline(graphics, listX + 8, iy, listW - 16, itemH, isSel ? 2 : 1, borderCol);

            int iconSize = itemH - 16;
            int iconX = listX + 16;
            int iconY = iy + 8;
            // This also starts the background load the first time a row becomes visible.
            ResourceLocation icon = requestWorldIcon(summary);
            if (icon != null) {
                RenderSystem.enableBlend();
                RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
                graphics.m_280163_(icon, iconX, iconY, 0, 0, iconSize, iconSize, iconSize, iconSize);
            } else {
                graphics.m_280509_(iconX, iconY, iconX + iconSize, iconY + iconSize, 0xFF1E1815);
                FLPVMenusDesign.drawOutline(graphics, iconX, iconY, iconSize, iconSize, 0xFF3D342E);
            }

            int textX = iconX + iconSize + 18;
            String worldName = truncate(fontWorldTitle, summary.m_78361_(), textMaxW);
            fontWorldTitle.draw(pose, worldName, textX, iy + 16, 0xFFFFFFFF);

            // A last-played time of zero or less is shown as a fixed word instead of a date near
            // the epoch.
            String dateStr = summary.m_78366_() <= 0 ? "никогда" : DATE_FORMAT.format(new Date(summary.m_78366_()));
            String modeStr = summary.m_78367_().m_151499_().getString();
            String details = truncate(fontInfo, summary.m_78358_() + "  •  " + dateStr + "  •  " + modeStr, textMaxW);

            fontInfo.draw(pose, details, textX, iy + 16 + fontWorldTitle.getLineHeight() + 8, 0xFF8A827E);

            // The incompatibility message takes precedence, so only one warning line is ever drawn
            // per row.
            if (!summary.m_193021_()) {
                fontInfo.draw(pose, "Несовместимая версия", textX, iy + itemH - fontInfo.getLineHeight() - 12, 0xFFFF7777);
            } else if (summary.m_78375_()) {
                fontInfo.draw(pose, "Мир занят другим процессом", textX, iy + itemH - fontInfo.getLineHeight() - 12, 0xFFFFAA55);
            }
            curY += itemH + itemGap;
        }

        // Only one status message is drawn at a time: loading, then error, then no matching
        // worlds.
        if (worldsLoading) {
            fontHeader.drawCentered(pose, "ЗАГРУЗКА МИРОВ...", listX + listW / 2f, listY + listH / 2f - 10, 0xFF8A827E);
        } else if (worldsLoadError != null) {
            fontHeader.drawCentered(pose, worldsLoadError, listX + listW / 2f, listY + listH / 2f - 10, 0xFFFF7777);
        } else if (filteredLevels.isEmpty()) {
            fontHeader.drawCentered(pose, "НЕТ СОХРАНЕННЫХ МИРОВ", listX + listW / 2f, listY + listH / 2f - 10, 0xFF8A827E);
        }
        graphics.m_280618_();

        // --- 4. НИЖНЯЯ ПАНЕЛЬ С КНОПКАМИ ---
        int btnW = 280;
        int btnH = 56;
        int btnGap = 20;

        // Разместим все 4 кнопки по центру
        int numBtns = 4;
        // Four 280 px buttons with three 20 px gaps take 1180 px, so on a 1920 px canvas they
        // start at x = 370. With bottomBarH of 100 the top edge is at height - 90.
        int totalBtnW = numBtns * btnW + (numBtns - 1) * btnGap;
        int btnStartX = width / 2 - totalBtnW / 2;
        int btnY = height - bottomBarH + 10;
        int btnTextOffY = (btnH - fontBtn.getLineHeight()) / 2;

        // 1. Играть (ОРАНЖЕВАЯ)
        int btnPlayX = btnStartX;
        // These are the same checks that joinSelectedWorld applies before starting a world, so the
        // highlighted button matches whether a click will do anything.
        boolean canPlay = selectedIdx >= 0 && selectedIdx < filteredLevels.size()
                && filteredLevels.get(selectedIdx).m_193021_()
                && !filteredLevels.get(selectedIdx).m_78375_();
        boolean isPlayHov = mouseX >= btnPlayX && mouseX <= btnPlayX + btnW && mouseY >= btnY && mouseY <= btnY + btnH;
        int playBg = canPlay ? (isPlayHov ? 0xFFFF7E2E : 0xFFFE6D14) : 0xFF2A221D;
        graphics.m_280509_(btnPlayX, btnY, btnPlayX + btnW, btnY + btnH, playBg);
        FLPVMenusDesign.drawOutline(graphics, btnPlayX, btnY, btnW, btnH, 2, canPlay ? 0xFFFFB380 : 0xFF3D342E);
        fontBtn.drawCentered(pose, "ИГРАТЬ В МИРЕ", btnPlayX + btnW / 2f, btnY + btnTextOffY, canPlay ? 0xFFFFFFFF : 0xFF5C524C);

        // 2. Создать
        int btnCreateX = btnPlayX + btnW + btnGap;
        boolean isCreateHov = mouseX >= btnCreateX && mouseX <= btnCreateX + btnW && mouseY >= btnY && mouseY <= btnY + btnH;
        graphics.m_280509_(btnCreateX, btnY, btnCreateX + btnW, btnY + btnH, isCreateHov ? 0xFF2A2421 : 0xFF1C1816);
        FLPVMenusDesign.drawOutline(graphics, btnCreateX, btnY, btnW, btnH, 2, isCreateHov ? 0xFFFFFFFF : 0xFF3D342E);
        fontBtn.drawCentered(pose, "СОЗДАТЬ МИР", btnCreateX + btnW / 2f, btnY + btnTextOffY, 0xFFFFFFFF);

        // 3. Настройки
        int btnEditX = btnCreateX + btnW + btnGap;
        boolean isEditHov = mouseX >= btnEditX && mouseX <= btnEditX + btnW && mouseY >= btnY && mouseY <= btnY + btnH;
        graphics.m_280509_(btnEditX, btnY, btnEditX + btnW, btnY + btnH, isEditHov ? 0xFF2A2421 : 0xFF1C1816);
        FLPVMenusDesign.drawOutline(graphics, btnEditX, btnY, btnW, btnH, 2, isEditHov ? 0xFFFFFFFF : 0xFF3D342E);
        fontBtn.drawCentered(pose, "НАСТРОИТЬ", btnEditX + btnW / 2f, btnY + btnTextOffY, canPlay ? 0xFFFFFFFF : 0xFF5C524C);

        // 4. Удалить (красная)
        int btnDelX = btnEditX + btnW + btnGap;
        boolean isDelHov = mouseX >= btnDelX && mouseX <= btnDelX + btnW && mouseY >= btnY && mouseY <= btnY + btnH;
        graphics.m_280509_(btnDelX, btnY, btnDelX + btnW, btnY + btnH, isDelHov ? 0xFF3D1616 : 0xFF1C1816);
        FLPVMenusDesign.drawOutline(graphics, btnDelX, btnY, btnW, btnH, 2, isDelHov ? 0xFFFF5555 : 0xFF3D342E);
        fontBtn.drawCentered(pose, "УДАЛИТЬ", btnDelX + btnW / 2f, btnY + btnTextOffY, canPlay ? 0xFFFF7777 : 0xFF5C524C);
    }

    @Override
    protected boolean onMenuMouseClicked(int mouseX, int mouseY, int button) {
        // Only the primary button is handled; other buttons return false so the base screen can
        // use them.
        if (button != 0) return false;
        Minecraft mc = Minecraft.m_91087_();

        float scale = getScale();
        // Horizontal centring uses the screen width divided by the scale. The vertical positions
        // below use a fixed 1080 canvas height instead of the height used in rendering.
        int canvasW = (int)(f_96543_ / scale);

        // Вкладки
        int subBarY = 98;
        int subBarH = 52;
        FLPVFont fontHeader = FLPVFont.getNoAA(18f);
        int singleW = fontHeader.width(FLPVPlayScreen.PlayMode.SINGLEPLAYER.title);
        int multiW = fontHeader.width(FLPVPlayScreen.PlayMode.MULTIPLAYER.title);
        int tabGap = 60;
        int totalSubW = singleW + tabGap + multiW;
        int subStartX = canvasW / 2 - totalSubW / 2;
        int multiX = subStartX + singleW + tabGap;

        // The click box here is 16 px past the title on each side, slightly wider than the 12 px
        // hover box drawn in render.
        if (mouseX >= multiX - 16 && mouseX <= multiX + multiW + 16 && mouseY >= subBarY && mouseY <= subBarY + subBarH) {
            mc.m_91152_(new FLPVPlayScreen());
            return true;
        }

        // Поиск клик
        int searchW = 440, searchH = 44;
        int searchX = canvasW / 2 - searchW / 2;
        int searchY = subBarY + subBarH + 20;
        if (mouseX >= searchX && mouseX <= searchX + searchW && mouseY >= searchY && mouseY <= searchY + searchH) {
            searchFocused = true;
            return true;
        } else {
            // Any click outside the search box drops focus but is not consumed, so the same click
            // can still select a row or press a button.
            searchFocused = false;
        }

        // Список
        int listX = 160;
        int listW = canvasW - 320;
        int listY = searchY + searchH + 20;
        int bottomBarH = 100;
        int listH = getListHeight(1080);

        // Only clicks inside the list box reach the row loop, so rows scrolled below the box
        // cannot be clicked.
        if (mouseX >= listX && mouseX <= listX + listW && mouseY >= listY && mouseY <= listY + listH) {
            int itemH = 88, itemGap = 10;
            int curY = (int) (listY + 8 - scrollOffset);
            for (int i = 0; i < filteredLevels.size(); i++) {
                int iy = curY;
                // Row matching checks only the vertical position inside the list. A click in the
                // 10 px gap between rows matches no row and falls through to the button checks.
                if (mouseY >= iy && mouseY <= iy + itemH) {
                    selectedIdx = i;
                    long now = System.currentTimeMillis();
                    // A second click on the same row within 350 ms starts the world. The click
                    // still updates the timing fields, so a third quick click also counts.
                    if (i == lastClickIdx && now - lastClickTime < 350) {
                        joinSelectedWorld(); // Двойной клик = Играть
                    }
                    lastClickIdx = i;
                    lastClickTime = now;
                    return true;
                }
                curY += itemH + itemGap;
            }
        }

        // Кнопки
        int btnW = 280, btnH = 56, btnGap = 20;
        int numBtns = 4;
        int totalBtnW = numBtns * btnW + (numBtns - 1) * btnGap;
        int btnStartX = canvasW / 2 - totalBtnW / 2;
        int btnY = 1080 - bottomBarH + 10;

        int btnPlayX = btnStartX;
        int btnCreateX = btnPlayX + btnW + btnGap;
        int btnEditX = btnCreateX + btnW + btnGap;
        int btnDelX = btnEditX + btnW + btnGap;

        // Играть
        if (mouseX >= btnPlayX && mouseX <= btnPlayX + btnW && mouseY >= btnY && mouseY <= btnY + btnH) {
            joinSelectedWorld();
            return true;
        }
        // Создать
        if (mouseX >= btnCreateX && mouseX <= btnCreateX + btnW && mouseY >= btnY && mouseY <= btnY + btnH) {
            // The create flow is given this screen, so it can come back here.
            CreateWorldScreen.m_232896_(mc, this);
            return true;
        }
        // Настроить
        if (mouseX >= btnEditX && mouseX <= btnEditX + btnW && mouseY >= btnY && mouseY <= btnY + btnH) {
            // With no valid selection the click is still consumed but nothing opens.
            if (selectedIdx >= 0 && selectedIdx < filteredLevels.size()) {
                LevelSummary summary = filteredLevels.get(selectedIdx);
                try {
                    // The callback reloads the list only when the edit was confirmed, and then
                    // always returns to this screen.
                    mc.m_91152_(new EditWorldScreen(confirmed -> {
                        if (confirmed) reloadWorldList();
                        mc.m_91152_(this);
                    }, mc.m_91392_().m_78260_(summary.m_78358_())));
                } catch (Exception ignored) {}
            }
            return true;
        }
        // Удалить
        if (mouseX >= btnDelX && mouseX <= btnDelX + btnW && mouseY >= btnY && mouseY <= btnY + btnH) {
            if (selectedIdx >= 0 && selectedIdx < filteredLevels.size()) {
                LevelSummary summary = filteredLevels.get(selectedIdx);
                mc.m_91152_(new ConfirmScreen(
                        confirmed -> {
                            if (confirmed) {
                                try {
                                    mc.m_91392_().m_78260_(summary.m_78358_()).m_78311_();
                                    reloadWorldList();
                                } catch (Exception ignored) {}
                            }
                            mc.m_91152_(this);
                        },
                        Component.m_237113_("Удалить мир?"),
                        Component.m_237113_("Мир '" + summary.m_78361_() + "' будет удален навсегда!"),
                        CommonComponents.f_130659_,
                        CommonComponents.f_130656_
                ));
            }
            return true;
        }

        return false;
    }

    private void joinSelectedWorld() {
        // It does nothing without a valid selection, or when the selected world fails the same two
        // checks that disable the play button.
        if (selectedIdx < 0 || selectedIdx >= filteredLevels.size()) return;
        LevelSummary summary = filteredLevels.get(selectedIdx);
        if (!summary.m_193021_() || summary.m_78375_()) return;
        Minecraft mc = Minecraft.m_91087_();
        // The level id, not the display name, is passed to identify the world to open.
        mc.m_231466_().m_233133_(this, summary.m_78358_());
    }

    @Override
    public boolean m_5534_(char codePoint, int modifiers) {
        if (searchFocused) {
            // Each typed character is appended with no length limit, and the list is refiltered
            // immediately, so results update per keystroke.
            searchBoxText += codePoint;
            updateFilter();
            return true;
        }
        // Characters typed while the search box is unfocused go to the base screen.
        return super.m_5534_(codePoint, modifiers);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (searchFocused) {
            // Backspace on an empty box is still consumed so it does not reach the base screen.
            if (keyCode == GLFW.GLFW_KEY_BACKSPACE) {
                if (!searchBoxText.isEmpty()) {
                    searchBoxText = searchBoxText.substring(0, searchBoxText.length() - 1);
                    updateFilter();
                }
                return true;
            }
            // Escape and Enter only drop focus while typing. They are consumed here, so the base
            // screen does not act on them until the box is unfocused.
            if (keyCode == GLFW.GLFW_KEY_ESCAPE || keyCode == GLFW.GLFW_KEY_ENTER) {
                searchFocused = false;
                return true;
            }
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    protected boolean onMenuMouseScrolled(int mouseX, int mouseY, double delta) {
        // The list height is computed for the fixed 1080 canvas, as in click handling.
        int listH = getListHeight(1080);
        clampScroll(listH);
        // Each scroll step moves 30 px, so a delta of 1 scrolls up by 30. The upper bound of size
        // * 98 - listH + 8 is the same limit clampScroll uses, and it is 0 when the list is empty.
        scrollOffset = Mth.m_14008_(scrollOffset - delta * 30, 0, Math.max(0, filteredLevels.size() * 98.0 - listH + 8));
        return true;
    }
}
