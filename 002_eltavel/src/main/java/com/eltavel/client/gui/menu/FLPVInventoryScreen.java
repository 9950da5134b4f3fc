/*
 * Renders an inventory menu with a player card on the left (name header, 3D model, XP bar) and, on
 * the right, a category tab row that cross-fades with a search box, a scrollable three-column grid
 * of item cards, and a detail panel with equip and inspect buttons. The constructor builds
 * allItems once. updateCategoryFilter then derives visibleItems from the selected category and the
 * search text. Rendering and clicks both address the grid through selectedItemIdx, an index into
 * visibleItems. onMenuMouseClicked recomputes the same layout constants as renderMenuContent, so
 * the two must change together. Typed characters feed the search text only while the search box is
 * active and focused.
 */
package com.eltavel.client.gui.menu;

import com.eltavel.client.ui.FLPVFont;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

public final class FLPVInventoryScreen extends FLPVTitleBaseScreen {

    /**
     * ALL is the "no restriction" filter and also the category given to the padding slots. Each
     * title is drawn as a tab label, and its measured width sets the spacing of the tabs that
     * follow it in both render and click handling.
     */
    public enum InvCategory {
        ALL("ВСЁ"),
        WEAPONS("ОРУЖИЕ"),
        KNIVES("НОЖИ"),
        ATTACHMENTS("ОБВЕСЫ"),
        TECH_ATTACHMENTS("ТЕХ. ОБВЕСЫ"),
        CASES("КЕЙСЫ"),
        PATCHES("ПАТЧИ");

        public final String title;

        InvCategory(String title) {
            this.title = title;
        }
    }

    /**
     * color tints the bottom strip of a card and the rarity text. borderColor is the idle card
     * outline, which blends to white on hover. gradientTopColor is the top stop of the card's
     * vertical gradient.
     */
    public enum ItemQuality {
        GRAY("Дефолт", 0xFF706A66, 0xFF3D342E, 0x33706A66),     // Gradient top: transparent gray
        GREEN("Необычный", 0xFF4CAF50, 0xFF2E7D32, 0x334CAF50),   // Gradient top: transparent green
        PURPLE("Эпический", 0xFFAB47BC, 0xFF8E24AA, 0x33AB47BC),  // Gradient top: transparent purple
        GOLD("Легендарный", 0xFFFFD700, 0xFFFFB300, 0x33FFD700); // Gradient top: transparent gold

        public final String label;
        public final int color;
        public final int borderColor;
        public final int gradientTopColor;

        ItemQuality(String label, int color, int borderColor, int gradientTopColor) {
            this.label = label;
            this.color = color;
            this.borderColor = borderColor;
            this.gradientTopColor = gradientTopColor;
        }
    }

    /**
     * line1 and line2 are joined with one space to form the card title, the detail title and the
     * text that search matches against. The mutable equipped and hoverAnim fields live on the item
     * itself, and visibleItems holds these same objects, so both values survive a change of
     * filter.
     */
    public static final class InvItem {
        public final String line1;
        public final String line2;
        public final ItemQuality quality;
        public final InvCategory category;
        public final String fullDescription;

        public boolean equipped;
        /**
         * Eased toward 0 or 1 only while the card falls inside the grid's drawing window, so a
         * card scrolled far out of view keeps its last value.
         */
        public float hoverAnim = 0f;

        public InvItem(String line1, String line2, ItemQuality quality, InvCategory category, String fullDescription) {
            this.line1 = line1;
            this.line2 = line2;
            this.quality = quality;
            this.category = category;
            this.fullDescription = fullDescription;
            this.equipped = false;
        }
    }

    /**
     * Only changed by a tab click, and every change is followed by updateCategoryFilter.
     */
    private InvCategory selectedCategory = InvCategory.ALL;
    private final List<InvItem> allItems = new ArrayList<>();
    /**
     * Holds the items of allItems that pass the filter, kept in allItems order, and is rebuilt in
     * place rather than replaced.
     */
    private final List<InvItem> visibleItems = new ArrayList<>();
    /**
     * Position in visibleItems rather than in allItems, so after a filter change the same number
     * may refer to a different item.
     */
    private int selectedItemIdx = 0;
    /**
     * scrollY is the offset actually drawn and hit-tested, and it chases targetScrollY a quarter
     * of the way each frame.
     */
    private double scrollY = 0.0;
    private double targetScrollY = 0.0;

    private float equipBtnHover = 0f;
    private float inspectBtnHover = 0f;
    /**
     * Eased toward 1 while the selected item is equipped; it drives the equip button's shift
     * toward the unequip colors.
     */
    private float unequipColorAnim = 0f;

    /**
     * Indexed by InvCategory.ordinal(), so its length follows the enum automatically.
     */
    private final float[] catHovers = new float[InvCategory.values().length];

    // Search states
    private boolean searchActive = false;
    /**
     * Animated 0..1 value that follows searchActive; it sets the fade of both the search box and
     * the tabs.
     */
    private float searchProgress = 0f;
    private String searchText = "";
    private boolean searchFocused = false;
    /**
     * Counts calls to m_86600_ and only drives the caret blink.
     */
    private int cursorTick = 0;
    private float searchIconHover = 0f;

    /**
     * Items are created and filtered before the first frame, so visibleItems is never empty on
     * open.
     */
    public FLPVInventoryScreen() {
        super(Component.m_237113_("FrontPole Inventory"), FLPVTopBar.NavTab.INVENTORY);
        initSampleItems();
        updateCategoryFilter();
    }

    /**
     * Adds 21 real entries, then the loop below pads the list to exactly 24.
     */
    private void initSampleItems() {
        // Sample items
        allItems.add(new InvItem("АК-47", "ТАКТИЧЕСКИЙ", ItemQuality.PURPLE, InvCategory.WEAPONS, 
                "Штурмовая винтовка калибра 7.62x39 мм. Модифицирована полимерным цевьем и планками Пикатинни."));
        allItems.add(new InvItem("M4A1-S", "СПЕЦОТРЯД", ItemQuality.GOLD, InvCategory.WEAPONS,
                "Карабин калибра 5.56 мм с интегрированным глушителем. Высокая точность и низкая отдача."));
        allItems.add(new InvItem("СВ-98", "СНАЙПЕРСКАЯ", ItemQuality.GREEN, InvCategory.WEAPONS,
                "Высокоточная снайперская винтовка с ручной перезарядкой под патрон 7.62x54 мм R."));
        allItems.add(new InvItem("MP5-SD", "БЕСШУМНЫЙ", ItemQuality.GRAY, InvCategory.WEAPONS,
                "Пистолет-пулемет калибра 9x19 мм с встроенным глушителем для скрытных операций."));
        
        allItems.add(new InvItem("КЕРАМБИТ", "ГРАДИЕНТ", ItemQuality.GOLD, InvCategory.KNIVES,
                "Изогнутый тактический нож с кольцом для обратного хвата. Эксклюзивное лезвие."));
        allItems.add(new InvItem("M9 БАЙОНЕТ", "ВОРОНЕНЫЙ", ItemQuality.PURPLE, InvCategory.KNIVES,
                "Массивный армейский штык-нож с пилой на обухе и антибликовым покрытием."));
        allItems.add(new InvItem("НОЖ-БАБОЧКА", "ХРОМ", ItemQuality.GREEN, InvCategory.KNIVES,
                "Балисонг с полированными рукоятями и плавным механизмом раскрытия."));

        allItems.add(new InvItem("ПРИЦЕЛ ELCAN", "SPECTER 4X", ItemQuality.PURPLE, InvCategory.ATTACHMENTS,
                "Оптический тактический прицел с переменной кратностью 1x-4x и подсветкой сетки."));
        allItems.add(new InvItem("ГЛУШИТЕЛЬ ПБС-1", "ТАКТИЧЕСКИЙ", ItemQuality.GRAY, InvCategory.ATTACHMENTS,
                "Прибор бесшумной и беспламенной стрельбы для советских автоматов."));
        allItems.add(new InvItem("РУКОЯТКА MAGPUL", "AFG-2", ItemQuality.GREEN, InvCategory.ATTACHMENTS,
                "Наклонная тактическая рукоятка для улучшенного контроля горизонтальной отдачи."));

        allItems.add(new InvItem("ДЗ 'КОНТАКТ-1'", "ДИНАМИЧЕСКАЯ ЗАЩИТА", ItemQuality.GOLD, InvCategory.TECH_ATTACHMENTS,
                "Навесные блоки динамической защиты для тяжелой бронетехники против кумулятивных снарядов."));
        allItems.add(new InvItem("РЕШЕТЧАТЫЕ ЭКРАНЫ", "ПРОТИВОКУМУЛЯТИВНЫЕ", ItemQuality.PURPLE, InvCategory.TECH_ATTACHMENTS,
                "Стальные решетчатые экраны для защиты бортов и башни бронетехники от гранатометных выстрелов."));
        allItems.add(new InvItem("КОМПЛЕКС РЭБ", "ПОДАВИТЕЛЬ FPV", ItemQuality.GOLD, InvCategory.TECH_ATTACHMENTS,
                "Генератор радиоэлектронных помех на технике для срыва управления вражескими FPV-дронами."));
        allItems.add(new InvItem("ТЕПЛОВИЗОР ТЕХНИКИ", "ФОРМАТ HD", ItemQuality.PURPLE, InvCategory.TECH_ATTACHMENTS,
                "Ночной тепловизионный прицельный комплекс командира и наводчика с дальномером."));
        allItems.add(new InvItem("УСИЛЕННЫЙ ТРАЛ", "МИННЫЙ КАТОК", ItemQuality.GREEN, InvCategory.TECH_ATTACHMENTS,
                "Носовой трал для безопасного преодоления минных полей и разминирования дорог."));

        allItems.add(new InvItem("КЕЙС 'NUYKY'", "КОЛЛЕКЦИЯ 1", ItemQuality.GOLD, InvCategory.CASES,
                "Содержит редкие камуфляжи 'FrontPole Elite' и скины для штурмового оружия."));
        allItems.add(new InvItem("КЕЙС С НОЖАМИ", "СЕРИЯ 2", ItemQuality.PURPLE, InvCategory.CASES,
                "Повышенный шанс выпадения Керамбита, Баттерфляя и Тактических клинков."));
        allItems.add(new InvItem("АРМЕЙСКИЙ ЯЩИК", "СТАНДАРТ", ItemQuality.GRAY, InvCategory.CASES,
                "Базовые обвесы, магазины повышенной емкости и тактические фонари."));

        allItems.add(new InvItem("ШЕВРОН 'АЛЬФА'", "СПЕЦНАЗ", ItemQuality.GOLD, InvCategory.PATCHES,
                "Шеврон элитного подразделения специального назначения. Вышивка золотой нитью."));
        allItems.add(new InvItem("ПАТЧ 'FRONTPOLE'", "ОПЕРАТОР", ItemQuality.PURPLE, InvCategory.PATCHES,
                "Официальный шеврон боевой группы FrontPole на липучке Velcro."));
        allItems.add(new InvItem("ШЕВРОН 'МЕДВЕДЬ'", "ТАКТИКА", ItemQuality.GREEN, InvCategory.PATCHES,
                "Полевой шеврон с изображением медведя в камуфляжной расцветке."));

        // Pad with placeholder slots up to 24 items
        for (int i = allItems.size(); i < 24; i++) {
            // These slots carry category ALL, and a specific tab only accepts items of that exact
            // category. They therefore appear only under the ALL tab, or in a search that matches
            // their own text.
            allItems.add(new InvItem("ТУТ ПОКА НИЧЕГО НЕТ", "ТУТ ПОКА НИЧЕГО НЕТ", ItemQuality.GRAY, 
                    InvCategory.ALL, "ТУТ ПОКА НИЧЕГО НЕТ ТУТ ПОКА НИЧЕГО НЕТ ТУТ ПОКА НИЧЕГО НЕТ\nТУТ ПОКА НИЧЕГО НЕТ ТУТ ПОКА НИЧЕГО НЕТ"));
        }
    }

    /**
     * Keeps an item when it passes both the category test and the case-insensitive substring test.
     * For example, with tab ALL and query " m4 ", the query becomes "m4", which matches "m4a1-s
     * спецотряд" and no other entry.
     */
    private void updateCategoryFilter() {
        visibleItems.clear();
        // With an empty or whitespace-only query, matchesSearch is true for every item, so only
        // the category decides.
        String searchQ = searchText.trim().toLowerCase();
        for (InvItem item : allItems) {
            boolean matchesCat = (selectedCategory == InvCategory.ALL) || (item.category == selectedCategory);
            boolean matchesSearch = searchQ.isEmpty() || (item.line1 + " " + item.line2).toLowerCase().contains(searchQ);
            
            if (matchesCat && matchesSearch) {
                visibleItems.add(item);
            }
        }
        // Pulls the selection back to the last visible card. When nothing matches, it becomes 0,
        // which the detail panel treats as no selection because 0 is not below size 0.
        if (selectedItemIdx >= visibleItems.size()) {
            selectedItemIdx = visibleItems.isEmpty() ? 0 : visibleItems.size() - 1;
        }
        // Resetting both values at once jumps straight to the top instead of animating from the
        // old offset, which may exceed the new list's height.
        targetScrollY = 0.0;
        scrollY = 0.0;
    }

    @Override
    public void m_86600_() {
        // Increments after super on every call; the caret is visible while cursorTick / 10 is
        // even, which gives 10 calls on and 10 off.
        super.m_86600_();
        cursorTick++;
    }

    @Override
    protected void renderMenuContent(GuiGraphics graphics, int width, int height, int mouseX, int mouseY, float partialTick) {
        PoseStack pose = graphics.m_280168_();
        Minecraft mc = Minecraft.m_91087_();

        // Eases once per render call. Toward a target of 100 from 0, the values run 25, 43.75,
        // 57.8 and so on.
        scrollY = lerp((float) scrollY, (float) targetScrollY, 0.25f);
        searchProgress = lerp(searchProgress, searchActive ? 1.0f : 0.0f, 0.22f);

        FLPVFont fontMainTitle = FLPVFont.get(28f);
        FLPVFont fontPlayerName = FLPVFont.get(24f);
        FLPVFont fontCategory = FLPVFont.get(18f);
        FLPVFont fontCardTitle = FLPVFont.get(18f);
        FLPVFont fontCardRarity = FLPVFont.get(14f);
        FLPVFont fontBadge = FLPVFont.get(12f);
        FLPVFont fontDetailTitle = FLPVFont.get(24f);
        FLPVFont fontDetailRarity = FLPVFont.get(18f);
        FLPVFont fontDetailDesc = FLPVFont.get(15f);
        FLPVFont fontBtn = FLPVFont.get(22f);
        FLPVFont fontXp = FLPVFont.get(18f);

        // 1. Background gradient overlay
        graphics.m_280024_(0, 98, width, height, 0x441E1611, 0xDD000000);

        // 122 is repeated in onMenuMouseClicked; both copies must stay equal or hit boxes shift.
        int contentY = 122;
        
        // --- 2. Left Character Player Block (420 width) ---
        int playerBoxW = 420;
        int playerBoxX = 52;
        int playerBoxY = contentY;
        int playerBoxH = 920;

        graphics.m_280509_(playerBoxX, playerBoxY, playerBoxX + playerBoxW, playerBoxY + playerBoxH, 0xFF080706);
        FLPVMenusDesign.drawOutline(graphics, playerBoxX, playerBoxY, playerBoxW, playerBoxH, 2, 0xFF3D342E);

        // Nickname header above the player model
        int headerH = 64;
        graphics.m_280509_(playerBoxX, playerBoxY, playerBoxX + playerBoxW, playerBoxY + headerH, 0xFF120E0C);
        FLPVMenusDesign.drawOutline(graphics, playerBoxX, playerBoxY, playerBoxW, headerH, 2, 0xFF3D342E);

        // Falls back to a fixed label when m_91094_() returns null.
        String playerName = mc.m_91094_() != null ? mc.m_91094_().m_92546_().toUpperCase() : "PLAYER_NAME";
        // Centers the name vertically in the 64 px header: (64 - lineHeight) / 2 below the box
        // top.
        int nicknameY = playerBoxY + (headerH - fontPlayerName.getLineHeight()) / 2;
        fontPlayerName.drawCentered(pose, playerName, playerBoxX + playerBoxW / 2f, nicknameY, 0xFFFFFFFF);

        // 3D player model centered in the card
        int modelCenterX = playerBoxX + playerBoxW / 2;
        int modelFeetY = playerBoxY + playerBoxH - 100;
        float modelScale = 330.0f;

        FLPVMenusDesign.renderPlayerModel3D(graphics, modelCenterX, modelFeetY, modelScale, mouseX, mouseY);

        // XP Bar inside character card at the bottom
        int xpBoxX = playerBoxX + 24;
        int xpBoxY = playerBoxY + playerBoxH - 72;
        int xpBoxW = playerBoxW - 48;
        int xpBoxH = 44;

        int sqSize = 40;
        graphics.m_280509_(xpBoxX, xpBoxY, xpBoxX + sqSize, xpBoxY + sqSize, 0xFF14100E);
        FLPVMenusDesign.drawOutline(graphics, xpBoxX, xpBoxY, sqSize, sqSize, 2, 0xFF3D342E);

        int trackX = xpBoxX + sqSize + 10;
        int trackW = xpBoxW - sqSize - 10;
        graphics.m_280509_(trackX, xpBoxY, trackX + trackW, xpBoxY + sqSize, 0xFF181412);
        FLPVMenusDesign.drawOutline(graphics, trackX, xpBoxY, trackW, sqSize, 2, 0xFF3D342E);

        // The fill is a fixed 16% of the track: xpBoxW = 420 - 48 = 372, so trackW = 372 - 40 - 10
        // = 322 and fillW = (int) 51.52 = 51.
        int fillW = (int)(trackW * 0.16f);
        graphics.m_280509_(trackX + 3, xpBoxY + 3, trackX + 3 + fillW, xpBoxY + sqSize - 3, 0xFF8A827E);

        int textY = xpBoxY + (sqSize - fontXp.getLineHeight()) / 2;
        fontXp.drawCentered(pose, "20 XP", trackX + trackW / 2f, textY, 0xFFFFFFFF);

        // --- 3. Right Inventory Panel ---
        int rightX = playerBoxX + playerBoxW + 36;
        // Fills the rest of the canvas, leaving a 52 px right margin. At width 1920, rightX = 508
        // and rightW = 1920 - 508 - 52 = 1360.
        int rightW = width - rightX - 52;

        // Header title at the left edge of the right panel
        fontMainTitle.draw(pose, "ПРЕДМЕТЫ", rightX, contentY, 0xFFFFFFFF);

        // Orange line beneath the header title text
        int lineY = contentY + fontMainTitle.getLineHeight() + 8;
        graphics.m_280509_(rightX, lineY, rightX + rightW, lineY + 4, 0xFFFE6D14);

        // --- 4. Category Row vs Search Box ---
        int catY = lineY + 16;

        // Search icon toggle
        int searchIconX = rightX + 8;
        int searchIconY = catY + 8;
        int searchIconSize = 22;

        // Hover box extends 6 px past the icon on each side and 32 px down from catY;
        // onMenuMouseClicked uses the same box for the toggle.
        boolean isSearchIconHov = mouseX >= searchIconX - 6 && mouseX <= searchIconX + searchIconSize + 6 &&
                                 mouseY >= catY && mouseY <= catY + 32;
        searchIconHover = lerp(searchIconHover, isSearchIconHov ? 1.0f : 0.0f, 0.25f);
        int searchIconColor = FLPVTopBar.interpolateColor(0xFFFFFFFF, 0xFFFE6D14, searchIconHover);

        if (searchActive) {
            // Close glyph while the search bar is active
            int cx = searchIconX + 4;
            int cy = searchIconY + 4;
            graphics.m_280509_(cx, cy, cx + 12, cy + 2, searchIconColor);
            graphics.m_280509_(cx + 5, cy - 5, cx + 7, cy + 7, searchIconColor);
            graphics.m_280509_(cx + 2, cy + 2, cx + 10, cy + 4, searchIconColor);
        } else {
            // Magnifying glass icon
            FLPVMenusDesign.drawSearchIcon(graphics, searchIconX + 10, searchIconY + 10, 16, searchIconColor);
        }

        // Search box fades in
        int searchInputX = rightX + 44;
        int searchInputW = rightW - 60;
        int searchInputH = 34;

        // The box draws above 0.02 and the tabs draw below 0.98, so between those values both are
        // drawn and cross-fade.
        if (searchProgress > 0.02f) {
            int alpha = (int)(searchProgress * 255);
            // The box background uses half of alpha in the top byte. At searchProgress 0.5, alpha
            // is 127 and the background alpha is 63.
            int boxBg = (alpha / 2) << 24 | 0x0014100E;
            int borderCol = (alpha) << 24 | (searchFocused ? 0xFFFE6D14 : 0xFF3D342E) & 0xFFFFFF;

            graphics.m_280509_(searchInputX, catY, searchInputX + searchInputW, catY + searchInputH, boxBg);
            FLPVMenusDesign.drawOutline(graphics, searchInputX, catY, searchInputW, searchInputH, 1, borderCol);

            int textDrawY = catY + (searchInputH - fontCategory.getLineHeight()) / 2;
            // The hint shows only while the box is empty and unfocused; focusing an empty box
            // shows the caret instead.
            if (searchText.isEmpty() && !searchFocused) {
                int hintColor = (alpha / 2) << 24 | 0x005C524C;
                fontCategory.draw(pose, "ВВЕДИТЕ НАЗВАНИЕ ДЛЯ ПОИСКА...", searchInputX + 12, textDrawY, hintColor);
            } else {
                int textColor = (alpha) << 24 | 0xFFFFFF;
                fontCategory.draw(pose, searchText, searchInputX + 12, textDrawY, textColor);
                
                // Draw blinking cursor if focused
                if (searchFocused && (cursorTick / 10) % 2 == 0) {
                    // The caret sits 2 px after the measured width of the text, so it follows the
                    // end of the string.
                    int cursorX = searchInputX + 12 + fontCategory.width(searchText) + 2;
                    graphics.m_280509_(cursorX, textDrawY - 2, cursorX + 2, textDrawY + fontCategory.getLineHeight() + 2, (alpha) << 24 | 0x00FE6D14);
                }
            }
        }

        // Category tabs fade out as the search box opens
        if (searchProgress < 0.98f) {
            // Opposite of the search box alpha: at progress 0.25 the tabs draw with alpha 191.
            int catAlpha = (int)((1.0f - searchProgress) * 255);
            int curCatX = rightX + 44;
            int catGap = 32;

            // Each tab starts cw + 32 px after the previous one, so its x depends on every earlier
            // title's width. onMenuMouseClicked walks the same sequence to find the clicked tab.
            for (InvCategory cat : InvCategory.values()) {
                int cw = fontCategory.width(cat.title);
                boolean isCur = cat == selectedCategory;
                boolean isHov = mouseX >= curCatX - 4 && mouseX <= curCatX + cw + 4 && mouseY >= catY && mouseY <= catY + 26;

                catHovers[cat.ordinal()] = lerp(catHovers[cat.ordinal()], isHov ? 1.0f : 0.0f, 0.25f);
                
                // The selected tab stays white whatever its hover value; other tabs blend from
                // grey to white as they are hovered.
                int baseCol = isCur ? 0xFFFFFFFF : FLPVTopBar.interpolateColor(0xFF8A827E, 0xFFFFFFFF, catHovers[cat.ordinal()]);
                int finalCol = (catAlpha) << 24 | (baseCol & 0xFFFFFF);

                fontCategory.draw(pose, cat.title, curCatX, catY, finalCol);
                if (isCur) {
                    graphics.m_280509_(curCatX, catY + fontCategory.getLineHeight() + 4, curCatX + cw, catY + fontCategory.getLineHeight() + 8, (catAlpha) << 24 | 0x00FE6D14);
                }
                curCatX += cw + catGap;
            }
        }

        // --- 5. Grid Slot Container (3 columns) ---
        int gridY = catY + 46;
        int gridViewportH = 460;

        int detailY = gridY + gridViewportH + 20;
        int detailH = 260;

        int cols = 3;
        int slotGapX = 24;
        int slotGapY = 20;
        // Integer division drops the remainder. With rightW 1360, slotW = (1360 - 48) / 3 = 437,
        // and 1 px is left unused at the right.
        int slotW = (rightW - (cols - 1) * slotGapX) / cols;
        int cardH = 140;

        // With 24 visible items this gives 8 rows, so content height is 8*140 + 7*20 = 1260 and
        // maxScroll is 1260 - 460 = 800. When content fits, maxScroll is 0.
        int totalRows = (int) Math.ceil((double) visibleItems.size() / cols);
        int totalContentHeight = totalRows * cardH + Math.max(0, totalRows - 1) * slotGapY;
        double maxScroll = Math.max(0, totalContentHeight - gridViewportH);
        // This is the only upper clamp on targetScrollY; onMenuMouseScrolled clamps just the lower
        // end, so overshoot is corrected on the next frame.
        targetScrollY = Math.max(0.0, Math.min(targetScrollY, maxScroll));

        // Clips card drawing to the viewport; the clip must be closed by endScissor before the
        // detail panel is drawn.
        FLPVMenusDesign.startScissor(this, rightX, gridY, rightX + rightW, gridY + gridViewportH);
        for (int i = 0; i < visibleItems.size(); i++) {
            int r = i / cols;
            int c = i % cols;
            int sx = rightX + c * (slotW + slotGapX);
            // Uses the eased scrollY, so cards move smoothly while the target jumps in 60 px
            // steps.
            int sy = (int) (gridY + r * (cardH + slotGapY) - scrollY);

            // Skips cards more than 100 px outside the viewport, and their hoverAnim is not
            // updated.
            if (sy + cardH > gridY - 100 && sy < gridY + gridViewportH + 100) {
                // The hover test's vertical range is cut to the viewport, so the clipped part of a
                // card cannot light up.
                boolean isHover = mouseX >= sx && mouseX <= sx + slotW && 
                                 mouseY >= Math.max(sy, gridY) && mouseY <= Math.min(sy + cardH, gridY + gridViewportH);
                // Compares grid position, not identity, so the highlight follows the index after
                // filtering.
                boolean isSelected = (i == selectedItemIdx);

                InvItem item = visibleItems.get(i);
                ItemQuality q = item.quality;

                item.hoverAnim = lerp(item.hoverAnim, isHover ? 1.0f : 0.0f, 0.25f);

                // Solid background
                graphics.m_280509_(sx, sy, sx + slotW, sy + cardH, 0xFF0D0B0A);

                // Gradient overlay (from quality gradient transparent top to dark bottom)
                graphics.m_280024_(sx + 2, sy + 2, sx + slotW - 2, sy + cardH - 2, q.gradientTopColor, 0xFF080706);

                // Equipped takes precedence, then selected; both get a 2 px orange outline, while
                // other cards get a 1 px hover-blended one.
                int borderCol;
                if (item.equipped) {
                    borderCol = 0xFFFE6D14; // Keep orange border width 2 for equipped items
                } else if (isSelected) {
                    borderCol = 0xFFFE6D14;
                } else {
                    borderCol = FLPVTopBar.interpolateColor(q.borderColor, 0xFFFFFFFF, item.hoverAnim);
                }
                FLPVMenusDesign.drawOutline(graphics, sx, sy, slotW, cardH, (item.equipped || isSelected) ? 2 : 1, borderCol);

                // Quality indicator strip at bottom
                graphics.m_280509_(sx + 2, sy + cardH - 4, sx + slotW - 2, sy + cardH, q.color);

                int titleY = sy + 18;
                String rawTitle = item.line1 + " " + item.line2;
                // Leaves 18 px of padding on each side of the card for the title.
                String trimmedTitle = trimToWidth(fontCardTitle, rawTitle, slotW - 36);
                fontCardTitle.draw(pose, trimmedTitle, sx + 18, titleY, 0xFFFFFFFF);

                fontCardRarity.draw(pose, q.label.toUpperCase(), sx + 18, titleY + fontCardTitle.getLineHeight() + 6, q.color);

                // Equipped badge in the top-right corner of the card
                if (item.equipped) {
                    // The badge width follows the measured label width plus 8 px of padding on
                    // each side, and it is anchored 14 px from the card's right edge.
                    int badgeW = fontBadge.width("ЭКИПИРОВАНО") + 16;
                    int badgeH = 22;
                    int badgeX = sx + slotW - badgeW - 14;
                    int badgeY = sy + 14;

                    graphics.m_280509_(badgeX, badgeY, badgeX + badgeW, badgeY + badgeH, 0xFFFE6D14);
                    FLPVMenusDesign.drawOutline(graphics, badgeX, badgeY, badgeW, badgeH, 1, 0xFFFFB300);

                    int badgeColor = 0xFFFFFFFF;
                    fontBadge.drawCentered(pose, "ЭКИПИРОВАНО", badgeX + badgeW / 2f, badgeY + (badgeH - fontBadge.getLineHeight()) / 2, badgeColor);
                }
            }
        }
        FLPVMenusDesign.endScissor();

        // --- 6. Bottom Item Description Panel ---
        graphics.m_280509_(rightX, detailY, rightX + rightW, detailY + detailH, 0xFF080706);
        FLPVMenusDesign.drawOutline(graphics, rightX, detailY, rightW, detailH, 2, 0xFF3D342E);

        // Item preview frame
        int prevW = 320;
        int prevH = detailH - 32;
        int prevX = rightX + 16;
        int prevY = detailY + 16;
        graphics.m_280509_(prevX, prevY, prevX + prevW, prevY + prevH, 0xFF14100E);
        FLPVMenusDesign.drawOutline(graphics, prevX, prevY, prevW, prevH, 2, 0xFF3D342E);

        // Details text layout
        int btnW = 280;
        int btnH = 64;
        int btnX = rightX + rightW - btnW - 24;
        int btnEquipY = detailY + 28;
        int btnInspectY = btnEquipY + btnH + 16;

        // Null only when selectedItemIdx is past the end, which happens when no item is visible;
        // the fallback strings below cover that case.
        InvItem curSelected = (selectedItemIdx < visibleItems.size()) ? visibleItems.get(selectedItemIdx) : null;
        String curTitle = (curSelected != null) ? (curSelected.line1 + " " + curSelected.line2).trim() : "ТУТ ПОКА НИЧЕГО НЕТ";
        String curRarity = (curSelected != null) ? "РЕДКОСТЬ: " + curSelected.quality.label.toUpperCase() : "РЕДКОСТЬ: ДЕФОЛТ";
        int curRarityColor = (curSelected != null) ? curSelected.quality.color : ItemQuality.GRAY.color;
        String curDesc = (curSelected != null) ? curSelected.fullDescription : "ТУТ ПОКА НИЧЕГО НЕТ";
        boolean isEquipped = (curSelected != null) && curSelected.equipped;

        int descX = prevX + prevW + 28;
        int descY = detailY + 20;

        fontDetailTitle.draw(pose, curTitle, descX, descY, 0xFFFFFFFF);
        int rarityY = descY + fontDetailTitle.getLineHeight() + 6;
        fontDetailRarity.draw(pose, curRarity, descX, rarityY, curRarityColor);

        // The description wraps into the gap between the text start and the buttons. At width
        // 1920, btnX = 1564, descX = 872 and maxDescW = 668.
        int maxDescW = btnX - descX - 24;
        List<String> wrappedDesc = fontDetailDesc.wrap(curDesc, maxDescW);
        int lineOffY = rarityY + fontDetailRarity.getLineHeight() + 10;
        for (String line : wrappedDesc) {
            fontDetailDesc.draw(pose, line, descX, lineOffY, 0xFF8A827E);
            lineOffY += fontDetailDesc.getLineHeight() + 4;
        }

        // Equip button
        boolean isEquipHov = mouseX >= btnX && mouseX <= btnX + btnW && mouseY >= btnEquipY && mouseY <= btnEquipY + btnH;
        equipBtnHover = lerp(equipBtnHover, isEquipHov ? 1.0f : 0.0f, 0.25f);
        // Follows the selected item, so switching between equipped and unequipped items animates
        // the button color instead of snapping.
        unequipColorAnim = lerp(unequipColorAnim, isEquipped ? 1.0f : 0.0f, 0.22f);

        // Button colors blend from orange (equip) to red (unequip), then toward the hover shade
        int baseBg = FLPVTopBar.interpolateColor(0xFFFE6D14, 0xFF991B1B, unequipColorAnim);
        int hoverBg = FLPVTopBar.interpolateColor(0xFFFF7E2E, 0xFFEF4444, unequipColorAnim);
        int finalBg = FLPVTopBar.interpolateColor(baseBg, hoverBg, equipBtnHover);

        int baseBorder = FLPVTopBar.interpolateColor(0xFFFFB300, 0xFFEF4444, unequipColorAnim);
        int finalBorder = FLPVTopBar.interpolateColor(baseBorder, 0xFFFCA5A5, equipBtnHover);

        graphics.m_280509_(btnX, btnEquipY, btnX + btnW, btnEquipY + btnH, finalBg);
        FLPVMenusDesign.drawOutline(graphics, btnX, btnEquipY, btnW, btnH, 2, finalBorder);

        // The label is read from the item's current equipped flag, not from the animated color.
        String equipText = isEquipped ? "СНЯТЬ" : "НАДЕТЬ";
        int equipTextY = btnEquipY + (btnH - fontBtn.getLineHeight()) / 2;
        fontBtn.drawCentered(pose, equipText, btnX + btnW / 2f, equipTextY, 0xFFFFFFFF);

        // Inspect button
        boolean isInspectHov = mouseX >= btnX && mouseX <= btnX + btnW && mouseY >= btnInspectY && mouseY <= btnInspectY + btnH;
        inspectBtnHover = lerp(inspectBtnHover, isInspectHov ? 1.0f : 0.0f, 0.25f);

        int inspectBg = FLPVTopBar.interpolateColor(0xFF1C1816, 0xFF2A2421, inspectBtnHover);
        graphics.m_280509_(btnX, btnInspectY, btnX + btnW, btnInspectY + btnH, inspectBg);
        FLPVMenusDesign.drawOutline(graphics, btnX, btnInspectY, btnW, btnH, 2, 0xFF8A827E);

        int inspectTextY = btnInspectY + (btnH - fontBtn.getLineHeight()) / 2;
        fontBtn.drawCentered(pose, "ОСМОТРЕТЬ", btnX + btnW / 2f, inspectTextY, 0xFFFFFFFF);
    }

    @Override
    protected boolean onMenuMouseClicked(int mouseX, int mouseY, int button) {
        // Only button 0 is handled; any other button returns false at once.
        if (button != 0) return false;

        float scale = getScale();
        // Derives the canvas width from the inherited f_96543_ and getScale(). It must agree with
        // the width renderMenuContent received, since every x below builds on it.
        int canvasW = (int)(f_96543_ / scale);
        // Copies of the render layout constants; a change on either side must be mirrored here.
        int contentY = 122;
        int playerBoxW = 420;
        int playerBoxX = 52;

        int rightX = playerBoxX + playerBoxW + 36;
        int rightW = canvasW - rightX - 52;

        FLPVFont fontMainTitle = FLPVFont.get(28f);
        FLPVFont fontCategory = FLPVFont.get(18f);

        int lineY = contentY + fontMainTitle.getLineHeight() + 8;
        int catY = lineY + 16;

        // Toggle click on search icon
        int searchIconX = rightX + 8;
        int searchIconSize = 22;
        // Same hit box as the icon hover in render, and it is checked first, so the icon always
        // wins over the search box and tabs.
        if (mouseX >= searchIconX - 6 && mouseX <= searchIconX + searchIconSize + 6 &&
            mouseY >= catY && mouseY <= catY + 32) {
            searchActive = !searchActive;
            // Closing clears the query and refilters, so the full category list returns
            // immediately.
            if (!searchActive) {
                searchText = "";
                searchFocused = false;
                updateCategoryFilter();
            } else {
                // Opening focuses the box straight away, so typing starts without a second click.
                searchFocused = true;
            }
            return true;
        }

        // Input box on click
        int searchInputX = rightX + 44;
        int searchInputW = rightW - 60;
        // The height of 34 matches searchInputH. This check comes before the tab check because the
        // box and the tabs share the same x origin.
        if (searchActive && mouseX >= searchInputX && mouseX <= searchInputX + searchInputW &&
            mouseY >= catY && mouseY <= catY + 34) {
            searchFocused = true;
            return true;
        }
        // Any click that is not on the icon or the search box removes focus before the checks
        // below run.
        searchFocused = false;

        // Category list checks
        if (!searchActive || searchProgress < 0.5f) {
            int curCatX = rightX + 44;
            int catGap = 32;
            for (InvCategory cat : InvCategory.values()) {
                int cw = fontCategory.width(cat.title);
                if (mouseX >= curCatX - 4 && mouseX <= curCatX + cw + 4 && mouseY >= catY && mouseY <= catY + 26) {
                    selectedCategory = cat;
                    updateCategoryFilter();
                    return true;
                }
                curCatX += cw + catGap;
            }
        }

        // Grid slot check
        int gridY = catY + 46;
        int gridViewportH = 460;
        int cols = 3;
        int slotGapX = 24;
        int slotGapY = 20;
        int slotW = (rightW - (cols - 1) * slotGapX) / cols;
        int cardH = 140;

        // Restricts card hits to the viewport, so the clipped parts of a partly scrolled card
        // cannot be selected.
        if (mouseY >= gridY && mouseY <= gridY + gridViewportH) {
            for (int i = 0; i < visibleItems.size(); i++) {
                int r = i / cols;
                int c = i % cols;
                int sx = rightX + c * (slotW + slotGapX);
                // Uses the same eased scrollY as drawing, so hit boxes line up with what is on
                // screen in mid-animation.
                int sy = (int) (gridY + r * (cardH + slotGapY) - scrollY);

                if (mouseX >= sx && mouseX <= sx + slotW && mouseY >= sy && mouseY <= sy + cardH) {
                    // Stores a visibleItems index, and the detail panel reads it on the next
                    // frame.
                    selectedItemIdx = i;
                    return true;
                }
            }
        }

        // Panel buttons clicks
        int detailY = gridY + gridViewportH + 20;
        int btnW = 280;
        int btnH = 64;
        int btnX = rightX + rightW - btnW - 24;
        int btnEquipY = detailY + 28;
        int btnInspectY = btnEquipY + btnH + 16;

        // Equip/Unequip button toggle
        if (mouseX >= btnX && mouseX <= btnX + btnW && mouseY >= btnEquipY && mouseY <= btnEquipY + btnH) {
            // With no visible item the click is still consumed but changes nothing.
            if (selectedItemIdx < visibleItems.size()) {
                InvItem item = visibleItems.get(selectedItemIdx);
                // Toggles only this item; others keep their flag, so several items can be equipped
                // at once.
                item.equipped = !item.equipped;
                
                // Replace the generic click sound with equip/unequip sounds
                FLPVMenusDesign.muteNextClickSound = true;
                if (item.equipped) {
                    FLPVMenusDesign.playEquipSound();
                } else {
                    FLPVMenusDesign.playCloth4Sound();
                }
            }
            return true;
        }

        // Inspect button click
        if (mouseX >= btnX && mouseX <= btnX + btnW && mouseY >= btnInspectY && mouseY <= btnInspectY + btnH) {
            // Consumes the click so it goes no further; no state changes.
            return true;
        }

        // Returning false lets the caller treat the click as unhandled.
        return false;
    }

    // Capture keyboard inputs if focused
    @Override
    public boolean m_5534_(char codePoint, int modifiers) {
        // Every typed character is appended and triggers a refilter, which also resets scroll to
        // the top.
        if (searchActive && searchFocused) {
            searchText += codePoint;
            updateCategoryFilter();
            return true;
        }
        // Characters reach super only when search is closed or unfocused.
        return super.m_5534_(codePoint, modifiers);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (searchActive && searchFocused) {
            // Backspace is consumed even on an empty query, so it never reaches super while
            // focused.
            if (keyCode == GLFW.GLFW_KEY_BACKSPACE) {
                if (!searchText.isEmpty()) {
                    searchText = searchText.substring(0, searchText.length() - 1);
                    updateCategoryFilter();
                }
                return true;
            }
            // Escape and Enter only remove focus. Escape is consumed here, so it does not reach
            // super while the box is focused, and the query stays applied.
            if (keyCode == GLFW.GLFW_KEY_ESCAPE || keyCode == GLFW.GLFW_KEY_ENTER) {
                searchFocused = false;
                return true;
            }
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    /**
     * Returns the text unchanged when it fits. Otherwise it drops one char at a time from the end
     * until the rest plus "..." fits in maxW.
     */
    private String trimToWidth(FLPVFont font, String text, int maxW) {
        if (font.width(text) <= maxW) return text;
        String dots = "...";
        int dotsW = font.width(dots);
        String current = text;
        // The isEmpty guard ends the loop when even "..." alone is wider than maxW, and the result
        // is then just "...".
        while (!current.isEmpty() && font.width(current) + dotsW > maxW) {
            current = current.substring(0, current.length() - 1);
        }
        return current + dots;
    }

    @Override
    protected boolean onMenuMouseScrolled(int mouseX, int mouseY, double delta) {
        // Each unit of delta moves the target 60 px, and a positive delta moves it toward the top.
        // Only 0 is enforced here; renderMenuContent clamps to maxScroll on the next frame.
        targetScrollY = Math.max(0.0, targetScrollY - delta * 60.0);
        return true;
    }

    /**
     * Moves fraction t of the way from a to b. Called once per frame with t around 0.22 to 0.25,
     * it gives the easing used by every animated value.
     */
    private static float lerp(float a, float b, float t) {
        return a + (b - a) * t;
    }
}
