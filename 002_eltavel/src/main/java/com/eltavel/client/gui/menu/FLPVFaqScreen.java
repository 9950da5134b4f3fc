/*
 * Draws a FAQ menu with category tabs, a search field and a single-column accordion list of
 * question and answer entries, and handles the clicks, typing and wheel scrolling that change what
 * is shown. The constructor fills allEntries once. updateFilter rebuilds filteredEntries from
 * selectedCategory and searchText and resets the scroll, and it runs whenever either of those
 * changes. renderMenuContent runs every frame: it eases scrollY, each entry's animProgress and its
 * hoverAnim toward their targets, clamps targetScrollY to the content height, and draws the
 * visible items inside a scissor region. onMenuMouseClicked repeats the same layout arithmetic to
 * map a click to a tab, the search box or an entry header, so layout constants must match in both
 * methods.
 */
package com.eltavel.client.gui.menu;

import com.eltavel.client.ui.FLPVFont;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * FAQ-раздел Front Pole: категории, поиск и раскрывающиеся ответы с анимацией аккордеона.
 */
public final class FLPVFaqScreen extends FLPVTitleBaseScreen {

    /**
     * Tabs are drawn left to right in declaration order. updateFilter treats ALL as matching every
     * entry, and ordinal() indexes catHovers, so reordering or adding constants changes both the
     * tab row and the hover slots.
     */
    public enum FaqCategory {
        ALL("ВСЕ ВОПРОСЫ"),
        CONTROLS("УПРАВЛЕНИЕ"),
        MODE("О РЕЖИМЕ"),
        STRUCTURES("ПОСТРОЙКИ"),
        RESOURCES("РЕСУРСЫ"),
        RULES("ПРАВИЛА");

        /**
         * The measured width of this label sets the tab's hit box and where the next tab starts.
         */
        public final String title;

        FaqCategory(String title) {
            this.title = title;
        }
    }

    /**
     * One accordion item. expanded is the toggled target; animProgress eases between 0 and 1
     * toward it each frame and scales both the extra height and the answer alpha, while hoverAnim
     * drives the border colour. These mutable fields live on shared objects, so an entry keeps its
     * open state after it is filtered out and shown again.
     */
    public static final class FaqEntry {
        public final String question;
        public final String answer;
        public final FaqCategory category;
        public boolean expanded;
        public float animProgress = 0.0f;
        public float hoverAnim = 0.0f;

        public FaqEntry(String question, String answer, FaqCategory category) {
            this.question = question;
            this.answer = answer;
            this.category = category;
            this.expanded = false;
        }
    }

    private FaqCategory selectedCategory = FaqCategory.ALL;
    /**
     * This list is filled once and never reordered. filteredEntries holds references to the same
     * objects in the same order, and only filteredEntries is drawn or hit-tested.
     */
    private final List<FaqEntry> allEntries = new ArrayList<>();
    private final List<FaqEntry> filteredEntries = new ArrayList<>();
    
    // Hover-анимации категорий
    private final float[] catHovers = new float[FaqCategory.values().length];

    /**
     * Changed only by appended characters and backspace. An empty or whitespace-only value matches
     * every entry because updateFilter trims it.
     */
    private String searchText = "";
    /**
     * Set only by a click inside the search box. While it is true, typed characters and backspace
     * go to searchText instead of the superclass.
     */
    private boolean searchFocused = false;
    
    // Скроллинг списка вопросов
    private double scrollY = 0;
    /**
     * The wheel and the filter set this target, and scrollY eases toward it. Render clamps it
     * between 0 and the content overflow.
     */
    private double targetScrollY = 0;

    // Счётчик тиков для мигания курсора (10 тиков вкл / 10 тиков выкл)
    private int cursorTick = 0;

    public FLPVFaqScreen() {
        super(Component.m_237113_("FrontPole FAQ"), FLPVTopBar.NavTab.FAQ);
        initFaqEntries();
    }

    /**
     * Entries are listed in the order they are added here, and that order holds inside every
     * category. The final updateFilter call fills filteredEntries, which would otherwise stay
     * empty until the first tab click or keystroke.
     */
    private void initFaqEntries() {
        // ── РАЗДЕЛ УПРАВЛЕНИЕ ──
        allEntries.add(new FaqEntry(
            "РАЦИЯ ОТРЯДА (КЛАВИША B)",
            "• НАЗНАЧЕНИЕ: ПЕРЕДАЧА ГОЛОСА ВСЕМ УЧАСТНИКАМ ВАШЕГО ОТРЯДА (СКВАДА).\n" +
            "• ПРИНЦИП РАБОТЫ: PUSH-TO-TALK (НАЖАТЬ И УДЕРЖИВАТЬ ДЛЯ РАЗГОВОРА). РАДИОЭФИР СЛЫШЕН ТОЛЬКО ВАШЕМУ ОТРЯДУ НА ЛЮБОМ РАССТОЯНИИ.\n" +
            "• ЗВУКОВЫЕ ЭФФЕКТЫ: ВКЛЮЧЕНИЕ И ВЫКЛЮЧЕНИЕ ПЕРЕДАЧИ СОПРОВОЖДАЕТСЯ ЩЕЛЧКАМИ И ШУМОМ РАЦИИ.",
            FaqCategory.CONTROLS
        ));
        allEntries.add(new FaqEntry(
            "КОМАНДИРСКАЯ РАЦИЯ (КЛАВИША X)",
            "• НАЗНАЧЕНИЕ: ЗАКРЫТЫЙ ОФИЦЕРСКИЙ КАНАЛ СВЯЗИ.\n" +
            "• ДОСТУПНОСТЬ: ТОЛЬКО ДЛЯ ЛИДЕРА СТОРОНЫ (ГЕНЕРАЛА) И КОМАНДИРОВ ОТРЯДОВ (СЕРЖАНТОВ/ОФИЦЕРОВ).\n" +
            "• ПРИНЦИП РАБОТЫ: PUSH-TO-TALK (НАЖАТЬ И УДЕРЖИВАТЬ ДЛЯ РАЗГОВОРА). ПЕРЕДАЧА ИДЁТ ИСКЛЮЧИТЕЛЬНО В КОМАНДИРСКИЙ ЭФИР ДЛЯ КООРДИНАЦИИ ДЕЙСТВИЙ МЕЖДУ ПОДРАЗДЕЛЕНИЯМИ.",
            FaqCategory.CONTROLS
        ));

        // ── РАЗДЕЛ РЕЖИМ ──
        allEntries.add(new FaqEntry(
            "КАК УСТРОЕН РЕЖИМ И ЗАХВАТ ТОЧЕК?",
            "ПО ВСЕЙ КАРТЕ РАСПОЛОЖЕНЫ ТОЧКИ ЗАХВАТА НА КЛЮЧЕВЫХ ЛОКАЦИЯХ. ПОСЛЕ ЗАХВАТА ТОЧКИ КОМАНДИР СТОРОНЫ (СКВАДНЫЙ ИЛИ ГЕНЕРАЛ) МОЖЕТ УСТАНОВИТЬ СТРУКТУРЫ ЧЕРЕЗ ОСНОВНУЮ ПАЛАТКУ С ЧЕРТЕЖНЫМ СТОЛОМ. ПОСЛЕ ЭТОГО ИГРОКИ С ПОМОЩЬЮ ЛОПАТ ВОЗВОДЯТ ВЫБРАННУЮ СТРУКТУРУ.",
            FaqCategory.MODE
        ));

        // ── РАЗДЕЛ ПОСТРОЙКИ ──
        allEntries.add(new FaqEntry(
            "КАКИЕ ОСНОВНЫЕ ПОСТРОЙКИ ДОСТУПНЫ ДЛЯ СТРОИТЕЛЬСТВА?",
            "• РАДИОРЕЛЕЙНАЯ СТАНЦИЯ — ПОЗВОЛЯЕТ ТЕЛЕПОРТИРОВАТЬСЯ НА ТОЧКУ И ОБЕСПЕЧИВАЕТ ВОЗМОЖНОСТЬ ДАЛЬНЕЙШЕГО ЛИНЕЙНОГО ЗАХВАТА ТЕРРИТОРИЙ.\n" +
            "• ПУНКТ ТЕХ. СНАБЖЕНИЯ — ПОЗВОЛЯЕТ СОЗДАВАТЬ ЛЁГКУЮ ТЕХНИКУ ДЛЯ БЫСТРОГО ПЕРЕМЕЩЕНИЯ.\n" +
            "• ПУНКТ БОЕПИТАНИЯ — ОБМЕНИВАЕТ ОЧКИ СНАБЖЕНИЯ ТОЧКИ (SUPPLY) НА БОЕПРИПАСЫ, ТОПЛИВО И ДРУГИЕ НЕОБХОДИМЫЕ РЕСУРСЫ.",
            FaqCategory.STRUCTURES
        ));

        // ── РАЗДЕЛ РЕСУРСЫ ──
        allEntries.add(new FaqEntry(
            "КАКИЕ КЛЮЧЕВЫЕ РЕСУРСЫ ИСПОЛЬЗУЮТСЯ В ИГРЕ?",
            "• MS (MILITARY SUPPLY) — ОЧКИ СНАБЖЕНИЯ, ПРИВЯЗАННЫЕ К КАЖДОЙ ОТДЕЛЬНОЙ ТОЧКЕ. ИСПОЛЬЗУЮТСЯ ДЛЯ ВОЗРОЖДЕНИЯ ИГРОКОВ, СТРОИТЕЛЬСТВА СООРУЖЕНИЙ И ПОПОЛНЕНИЯ РЕСУРСОВ.\n" +
            "• TICKETS (БИЛЕТЫ) — ОПРЕДЕЛЯЮТ ИСХОД МАТЧА. ПОБЕЖДАЕТ СТОРОНА, КОТОРАЯ СМОЖЕТ УДЕРЖАТЬ БОЛЬШЕ КЛЮЧЕВЫХ ТОЧЕК ИЛИ ДОВЕДЁТ БИЛЕТЫ ПРОТИВНИКА ДО НУЛЯ.",
            FaqCategory.RESOURCES
        ));
        allEntries.add(new FaqEntry(
            "ЗА ЧТО НАЧИСЛЯЮТСЯ И ТЕРЯЮТСЯ БИЛЕТЫ (TICKETS)?",
            "• БИЛЕТЫ ТЕРЯЮТСЯ ЗА: ГИБЕЛЬ ИГРОКОВ, УНИЧТОЖЕНИЕ СОЮЗНОЙ ТЕХНИКИ, ПОТЕРЮ СТРАТЕГИЧЕСКИХ ТОЧЕК.\n" +
            "• БИЛЕТЫ НАЧИСЛЯЮТСЯ ЗА: УДЕРЖАНИЕ ЗАХВАЧЕННЫХ ТОЧЕК НА КАРТЕ.",
            FaqCategory.RESOURCES
        ));

        // ── РАЗДЕЛ ПРАВИЛА (Только Запреты) ──
        allEntries.add(new FaqEntry(
            "1. ПРАВИЛА ВОЗРОЖДЕНИЯ И БАЗ (SPAWN KILL / SPAWN CAMP)",
            "• ЗАПРЕЩЕН SPAWN KILL (SK) И КЕМПИНГ БАЗ: СТРОГО ЗАПРЕЩЕНО ВЕСТИ ОГОНЬ ПО ИГРОКАМ И ТЕХНИКЕ НА ГЛАВНОЙ БАЗЕ (MAIN BASE) И НАХОДИТЬСЯ В ЗАХВАТЕ/ЗАСАДЕ В РАДИУСЕ 300М ОТ НЕЁ.\n" +
            "• ЗАПРЕТ НА КЕМПИНГ ТОЧЕК: ЗАПРЕЩЕНО ПАСТИ ТОЧКУ ВОЗРОЖДЕНИЯ (ПАЛАТКИ/АНТЕННЫ), НЕ ДАВАЯ ИГРОКАМ ПРОГРУЗИТЬСЯ. ЗАХВАТЫВАЙТЕ ТОЧКУ ИЛИ ОТСТУПАЙТЕ.\n" +
            "• ЗАПРЕТ НА МИНИРОВАНИЕ СПАВНОВ И БЛОКИРОВКУ ВЫЕЗДОВ БРОШЕННОЙ ТЕХНИКОЙ.",
            FaqCategory.RULES
        ));
        allEntries.add(new FaqEntry(
            "2. ИГРОВОЙ ПРОЦЕСС И КОМАНДНОЕ ВЗАИМОДЕЙСТВИЕ",
            "• ЗАПРЕЩЕНО РУИНИТЬ ИГРУ: УНИЧТОЖАТЬ СОЮЗНУЮ ТЕХНИКУ, СБРАСЫВАТЬ МАШИНЫ СНАБЖЕНИЯ В ВОДУ, СЛИВАТЬ РЕСУРСЫ И РАЗБИРАТЬ СОЮЗНЫЕ ПОСТРОЙКИ.\n" +
            "• TEAMKILL (ТК) СТРОГО ЗАПРЕЩЕН. ПРИ СЛУЧАЙНОМ ТК ОБЯЗАТЕЛЬНО ИЗВИНИТЕСЬ. МСТИТЕЛЬНЫЙ ТК НАКАЗЫВАЕТСЯ.\n" +
            "• ЗАПРЕЩЕН УГОН ТРАНСПОРТА, ЗАНЯТОГО СОЮЗНИКОМ, И СЛИВ МОБИЛЬНОГО ШТАБА (МШ/КШМ) КАК ЛИЧНОГО ТАКСИ.",
            FaqCategory.RULES
        ));
        allEntries.add(new FaqEntry(
            "3. ЧЕСТНАЯ ИГРА (БАГОЮЗ И ЧИТЫ)",
            "• ЗАПРЕЩЕН АБУЗ МЕХАНИК И БАГОВ (EXPLOIT): СТРЕЛЬБА СКВОЗЬ ТЕКСТУРЫ, ПРОЛЕЗАНИЕ В ЗАКРЫТЫЕ ОБЪЕКТЫ, ДЮП ПРЕДМЕТОВ И ОРУЖИЯ, УЯЗВИМОСТИ СНАБЖЕНИЯ.\n" +
            "• ЧИТЫ И СТОРОННЕЕ ПО: ИСПОЛЬЗОВАНИЕ AIMBOT, WH, МАКРОСОВ И РАДАРОВ КАРАЕТСЯ ПЕРМАНЕНТНЫМ БАНОМ.",
            FaqCategory.RULES
        ));
        allEntries.add(new FaqEntry(
            "4. ОБЩЕНИЕ, СВЯЗЬ И АДМИНИСТРАЦИЯ",
            "• АДЕКВАТНОСТЬ: ЗАПРЕЩЕНЫ ОСКОРБЛЕНИЯ, ТОКСИЧНОСТЬ, РОЗЖИГ И ОБСУЖДЕНИЕ ПОЛИТИКИ.\n" +
            "• ЗАСОРЕНИЕ ЭФИРА (MIC SPAM): ЗАПРЕЩЕН ШУМ И МУЗЫКА В РАЦИЮ.\n" +
            "• ЗАПРЕЩЕН МОНИТОРИНГ / GHOSTING (СЛИВ ИНФОРМАЦИИ ВРАГАМ).\n" +
            "• АДМИНИСТРАЦИЯ ВПРАВЕ НАКАЗЫВАТЬ ЗА ВРЕД СЕРВЕРУ. АПЕЛЛЯЦИИ ПРИНИМАЮТСЯ В DISCORD.",
            FaqCategory.RULES
        ));

        updateFilter();
    }

    /**
     * An entry is kept only when it passes both the category test and the search test. Both sides
     * are lowercased, so matching ignores case. For example, the query "discord" matches the last
     * RULES entry through its answer; with CONTROLS selected, the same query leaves the list
     * empty.
     */
    private void updateFilter() {
        filteredEntries.clear();
        String q = searchText.trim().toLowerCase();

        for (FaqEntry entry : allEntries) {
            boolean matchesCat = selectedCategory == FaqCategory.ALL || entry.category == selectedCategory;
            boolean matchesSearch = q.isEmpty() || entry.question.toLowerCase().contains(q) || entry.answer.toLowerCase().contains(q);
            if (matchesCat && matchesSearch) {
                filteredEntries.add(entry);
            }
        }
        // Сбрасываем скроллинг при фильтрации
        targetScrollY = 0;
        scrollY = 0;
    }

    @Override
    public void m_86600_() {
        super.m_86600_();
        // Render shows the caret while (cursorTick / 10) % 2 == 0, so it is visible for ticks 0-9,
        // hidden for 10-19, and so on.
        cursorTick++;
    }

    @Override
    protected void renderMenuContent(GuiGraphics graphics, int width, int height, int mouseX, int mouseY, float partialTick) {
        PoseStack pose = graphics.m_280168_();
        // Each frame covers a quarter of the remaining distance. From 0 toward 100 it goes 25,
        // 43.75, 57.8 and so on, approaching the target without reaching it exactly.
        scrollY = lerp((float) scrollY, (float) targetScrollY, 0.25f);

        FLPVFont fontHeader = FLPVFont.get(28.0f);
        FLPVFont fontCat = FLPVFont.get(18.0f);
        FLPVFont fontQuestion = FLPVFont.get(20.0f);
        FLPVFont fontAnswerPixel = FLPVFont.getPixel(16.0f); // Пиксельный шрифт для ответов

        // Подложка
        graphics.m_280024_(0, 98, width, height, 0x441E1611, 0xDD000000);

        // The container is a fixed 1680 wide and centred. Its height follows the canvas: a canvas
        // 1080 high gives 932, so the box spans y 122 to 1054.
        int containerW = 1680;
        int containerH = height - 98 - 50; 
        int containerX = width / 2 - containerW / 2;
        int containerY = 122;

        graphics.m_280509_(containerX, containerY, containerX + containerW, containerY + containerH, 0xFF080706);
        FLPVMenusDesign.drawOutline(graphics, containerX, containerY, containerW, containerH, 2, 0xFFFE6D14);

        // ── ЗАГОЛОВОК РАЗДЕЛА ──
        int headerBoxH = 64;
        int headerTextY = containerY + (headerBoxH - fontHeader.getLineHeight()) / 2;
        fontHeader.drawCentered(pose, "ЧАСТО ЗАДАВАЕМЫЕ ВОПРОСЫ", width / 2.0f, headerTextY, 0xFFFFFFFF);
        
        int lineY = containerY + headerBoxH;
        graphics.m_280509_(containerX + 20, lineY, containerX + containerW - 20, lineY + 3, 0xFFFE6D14);

        // ── ПАНЕЛЬ УПРАВЛЕНИЯ (КАТЕГОРИИ + ПОИСК) ──
        int barY = lineY + 16;
        
        // Tabs are placed by a running x. Each label's width plus catGap 28 moves curCatX on, so a
        // tab's position depends on the widths of every earlier title. onMenuMouseClicked repeats
        // this walk.
        int curCatX = containerX + 32;
        int catGap = 28;

        for (FaqCategory cat : FaqCategory.values()) {
            int cw = fontCat.width(cat.title);
            boolean isCur = cat == selectedCategory;
            // The hover box is the label padded by 4 on each side and 30 tall. The click handler
            // tests the same box.
            boolean isHov = mouseX >= curCatX - 4 && mouseX <= curCatX + cw + 4 && mouseY >= barY && mouseY <= barY + 30;

            catHovers[cat.ordinal()] = lerp(catHovers[cat.ordinal()], isHov ? 1.0f : 0.0f, 0.25f);

            // The selected tab is always white. Other tabs fade from grey to white with their
            // eased hover value.
            int catColor = isCur ? 0xFFFFFFFF : FLPVTopBar.interpolateColor(0xFF8A827E, 0xFFFFFFFF, catHovers[cat.ordinal()]);
            fontCat.draw(pose, cat.title, curCatX, barY + 8, catColor);

            if (isCur) {
                graphics.m_280509_(curCatX, barY + fontCat.getLineHeight() + 12, curCatX + cw, barY + fontCat.getLineHeight() + 15, 0xFFFE6D14);
            }
            curCatX += cw + catGap;
        }

        // Поиск справа
        int searchBoxW = 380;
        int searchBoxH = 44;
        int searchBoxX = containerX + containerW - searchBoxW - 32;
        int searchBoxY = barY;

        graphics.m_280509_(searchBoxX, searchBoxY, searchBoxX + searchBoxW, searchBoxY + searchBoxH, 0xFF14100E);
        int searchBorderColor = searchFocused ? 0xFFFE6D14 : 0xFF3D342E;
        FLPVMenusDesign.drawOutline(graphics, searchBoxX, searchBoxY, searchBoxW, searchBoxH, 2, searchBorderColor);
        
        int textY = searchBoxY + (searchBoxH - fontQuestion.getLineHeight()) / 2;
        int textStartX = searchBoxX + 16;

        // The placeholder appears only when the field is empty and unfocused. A focused empty
        // field shows just the caret, at textStartX + 2.
        if (searchText.isEmpty() && !searchFocused) {
            fontQuestion.draw(pose, "ПОИСК ВОПРОСА...", textStartX, textY, 0xFF5C524C);
        } else {
            fontQuestion.draw(pose, searchText, textStartX, textY, 0xFFFFFFFF);
            if (searchFocused && (cursorTick / 10) % 2 == 0) {
                int cursorX = textStartX + fontQuestion.width(searchText) + 2;
                graphics.m_280509_(cursorX, textY - 2, cursorX + 2, textY + fontQuestion.getLineHeight() + 2, 0xFFFE6D14);
            }
        }
        FLPVMenusDesign.drawSearchIcon(graphics, searchBoxX + searchBoxW - 24, searchBoxY + searchBoxH / 2, 16, searchFocused ? 0xFFFE6D14 : 0xFF8A827E);

        // ── СПИСОК ВОПРОСОВ В ОДНУ КОЛОНКУ ──
        int listX = containerX + 24;
        int listW = containerW - 48;
        int listY = barY + searchBoxH + 20;
        // listY lies 144 below containerY (64 header, 16 gap, 44 search box, 20 gap), so listH
        // equals containerH - 168. A container height of 932 gives 764.
        int listH = containerH - (listY - containerY) - 24;

        // The first item starts scrollY above the list top. Later items are stacked from here by
        // adding each item's height plus the gap.
        int curItemY = (int) (listY - scrollY);
        int itemGap = 14;
        int itemBaseH = 64;

        // Рассчитываем высоту
        int totalAccordionH = 0;
        for (FaqEntry entry : filteredEntries) {
            List<String> wrappedAnswer = fontAnswerPixel.wrap(entry.answer, listW - 60);
            int answerContentH = (wrappedAnswer.size() * (fontAnswerPixel.getLineHeight() + 4)) + 24;
            int expandedExtraH = (int) (entry.animProgress * answerContentH);
            totalAccordionH += itemBaseH + expandedExtraH + itemGap;
        }
        // When everything fits, maxScroll is 0 and the list stays at the top. Clamping here lets
        // the bound follow accordions as they open and close; the scroll handler only applies the
        // lower bound.
        double maxScroll = Math.max(0, totalAccordionH - listH);
        targetScrollY = Math.max(0, Math.min(targetScrollY, maxScroll));

        // Items are clipped to the list rectangle until the matching endScissor below.
        FLPVMenusDesign.startScissor(this, listX, listY, listX + listW, listY + listH);

        for (FaqEntry entry : filteredEntries) {
            float targetAnim = entry.expanded ? 1.0f : 0.0f;
            entry.animProgress = lerp(entry.animProgress, targetAnim, 0.22f);

            // Wrapping at listW - 60 leaves room for the answer's 28 left inset and a right
            // margin. It must match the width used in the height pass and in the click handler, or
            // heights will disagree.
            List<String> wrappedAnswer = fontAnswerPixel.wrap(entry.answer, listW - 60);
            int answerContentH = (wrappedAnswer.size() * (fontAnswerPixel.getLineHeight() + 4)) + 24;
            int expandedExtraH = (int) (entry.animProgress * answerContentH);
            int itemH = itemBaseH + expandedExtraH;

            // Only items within 100 of the visible band are drawn. Items outside it skip their
            // hoverAnim update and keep their last value.
            if (curItemY + itemH > listY - 100 && curItemY < listY + listH + 100) {
                // Hover covers only the 64-high header row, the same band that toggles on click.
                boolean isHov = mouseX >= listX && mouseX <= listX + listW && mouseY >= curItemY && mouseY <= curItemY + itemBaseH;
                entry.hoverAnim = lerp(entry.hoverAnim, isHov ? 1.0f : 0.0f, 0.25f);

                graphics.m_280509_(listX, curItemY, listX + listW, curItemY + itemH, 0xFF120E0C);
                int borderCol = FLPVTopBar.interpolateColor(0xFFFE6D14, 0xFFFFFFFF, entry.hoverAnim);
                FLPVMenusDesign.drawOutline(graphics, listX, curItemY, listW, itemH, 2, borderCol);

                int qTextY = curItemY + (itemBaseH - fontQuestion.getLineHeight()) / 2;
                fontQuestion.draw(pose, entry.question, listX + 24, qTextY, 0xFFFFFFFF);

                int chevronX = listX + listW - 36;
                int chevronY = curItemY + itemBaseH / 2;
                FLPVMenusDesign.drawAnimatedChevron(graphics, chevronX, chevronY, entry.animProgress, 0xFFFE6D14);

                // ── РАСКРЫТИЕ ОТВЕТА (ПИКСЕЛЬНЫЙ ШРИФТ) ──
                if (entry.animProgress > 0.05f) {
                    int ansDividerY = curItemY + itemBaseH;
                    graphics.m_280509_(listX + 20, ansDividerY - 1, listX + listW - 20, ansDividerY, 0x44FE6D14);
                    
                    // An animProgress of 0.5 gives alpha 127, so the text colour is 0x7FFFFFFF and
                    // the answer fades in as the item opens.
                    int alpha = (int) (entry.animProgress * 255);
                    int textColor = (alpha << 24) | 0xFFFFFF;

                    int ansLineY = ansDividerY + 12;
                    for (String line : wrappedAnswer) {
                        fontAnswerPixel.draw(pose, line, listX + 28, ansLineY, textColor);
                        ansLineY += fontAnswerPixel.getLineHeight() + 4;
                    }
                }
            }
            // The y position advances even for culled items, so the items below them stay in the
            // right place.
            curItemY += itemH + itemGap;
        }

        FLPVMenusDesign.endScissor();

        // This message is drawn after endScissor, so clipping does not affect it.
        if (filteredEntries.isEmpty()) {
            fontQuestion.drawCentered(pose, "НИЧЕГО НЕ НАЙДЕНО ПО ЗАПРОСУ", listX + listW / 2.0f, listY + listH / 2.0f - 10, 0xFF8A827E);
        }
    }

    /**
     * Only button 0 is handled. The canvas width is f_96543_ divided by getScale(), and containerH
     * is fixed at 932, which equals render's height - 148 on a canvas 1080 high; list hit areas
     * depend on that value.
     */
    @Override
    protected boolean onMenuMouseClicked(int mouseX, int mouseY, int button) {
        if (button != 0) return false;

        float scale = getScale();
        int canvasW = (int) (this.f_96543_ / scale);
        
        int containerW = 1680;
        int containerH = 932;
        int containerX = canvasW / 2 - containerW / 2;
        int containerY = 122;

        int headerBoxH = 64;
        int lineY = containerY + headerBoxH;
        int barY = lineY + 16;

        FLPVFont fontCat = FLPVFont.get(18.0f);
        int curCatX = containerX + 32;
        int catGap = 28;

        for (FaqCategory cat : FaqCategory.values()) {
            int cw = fontCat.width(cat.title);
            // A click on a tab, even the current one, reruns updateFilter and so resets the
            // scroll.
            if (mouseX >= curCatX - 4 && mouseX <= curCatX + cw + 4 && mouseY >= barY && mouseY <= barY + 30) {
                selectedCategory = cat;
                updateFilter();
                return true;
            }
            curCatX += cw + catGap;
        }

        // Поиск
        int searchBoxW = 380;
        int searchBoxH = 44;
        int searchBoxX = containerX + containerW - searchBoxW - 32;
        int searchBoxY = barY;

        // A click inside the box focuses it and returns. Any other click clears focus before the
        // list test, so clicking a question also ends typing.
        if (mouseX >= searchBoxX && mouseX <= searchBoxX + searchBoxW && mouseY >= searchBoxY && mouseY <= searchBoxY + searchBoxH) {
            searchFocused = true;
            return true;
        } else {
            searchFocused = false;
        }

        int listX = containerX + 24;
        int listW = containerW - 48;
        int listY = barY + searchBoxH + 20;
        int listH = containerH - (listY - containerY) - 24;

        if (mouseX >= listX && mouseX <= listX + listW && mouseY >= listY && mouseY <= listY + listH) {
            // The hit test uses the eased scrollY rather than targetScrollY, so it matches what is
            // on screen while the list is still moving.
            int curItemY = (int) (listY - scrollY);
            int itemGap = 14;
            int itemBaseH = 64;
            FLPVFont fontAnswerPixel = FLPVFont.getPixel(16.0f);

            for (FaqEntry entry : filteredEntries) {
                List<String> wrappedAnswer = fontAnswerPixel.wrap(entry.answer, listW - 60);
                int answerContentH = (wrappedAnswer.size() * (fontAnswerPixel.getLineHeight() + 4)) + 24;
                int expandedExtraH = (int) (entry.animProgress * answerContentH);
                int itemH = itemBaseH + expandedExtraH;

                // Only the header row toggles an entry. A click on an open answer body continues
                // to the next entries and may end by returning false. Toggling changes only the
                // target; render then animates animProgress.
                if (mouseY >= curItemY && mouseY <= curItemY + itemBaseH) {
                    entry.expanded = !entry.expanded;
                    return true;
                }
                curItemY += itemH + itemGap;
            }
        }
        return false;
    }

    @Override
    public boolean m_5534_(char codePoint, int modifiers) {
        // While the field is focused, every character passed in is appended and the list is
        // refiltered on each keystroke. Otherwise the superclass handles the input.
        if (searchFocused) {
            searchText += codePoint;
            updateFilter();
            return true;
        }
        return super.m_5534_(codePoint, modifiers);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (searchFocused) {
            // Backspace is consumed even when the text is already empty, so it never reaches the
            // superclass while the field is focused.
            if (keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_BACKSPACE) {
                if (!searchText.isEmpty()) {
                    searchText = searchText.substring(0, searchText.length() - 1);
                    updateFilter();
                }
                return true;
            } else if (keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_ESCAPE || keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_ENTER) {
                searchFocused = false;
                return true;
            }
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    protected boolean onMenuMouseScrolled(int mouseX, int mouseY, double delta) {
        // A delta of 1 moves the target up by 50, and a negative delta moves it down. Only the
        // lower bound is applied here; the next render clamps the upper bound.
        targetScrollY = Math.max(0.0, targetScrollY - delta * 50.0);
        return true;
    }

    /**
     * Called once per frame with a fixed t, this gives exponential easing toward b that never
     * reaches it exactly. The pace depends on how often frames are drawn.
     */
    private static float lerp(float a, float b, float t) {
        return a + (b - a) * t;
    }
}
