/*
 * Builds a popup menu of preset periods that fills a pair of date choosers. createPeriodPopup
 * works out each period's start and end from today's date, and adicionar turns each pair into a
 * menu item whose action writes both dates into the choosers held by the instance. The dates are
 * fixed when the menu is built, so a menu kept open across midnight still fills the day it was
 * built.
 */
package br.com.systech.classes.helpers;

import com.toedter.calendar.JDateChooser;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.TemporalAdjusters;
import java.util.Date;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Menu de períodos que preenche as duas datas de um filtro.
 */
public class FilterPeriodManager {

    private final JDateChooser dataInicial;
    private final JDateChooser dataFinal;

    public FilterPeriodManager(JDateChooser dataInicial, JDateChooser dataFinal) {
        this.dataInicial = dataInicial;
        this.dataFinal = dataFinal;
    }

    public JPopupMenu createPeriodPopup() {
        LocalDate hoje = LocalDate.now();
        LocalDate mesPassado = hoje.minusMonths(1);

        JPopupMenu popupMenu = new JPopupMenu();
        adicionar(popupMenu, "Hoje", hoje, hoje);
        // Weeks run Sunday to Saturday: on a Wednesday the start is the Sunday three days before
        // and the end the Saturday three days after; on a Sunday the start is today.
        adicionar(popupMenu, "Esta semana", hoje.with(TemporalAdjusters.previousOrSame(DayOfWeek.SUNDAY)), hoje.with(TemporalAdjusters.nextOrSame(DayOfWeek.SATURDAY)));
        adicionar(popupMenu, "Este mês", hoje.withDayOfMonth(1), hoje.with(TemporalAdjusters.lastDayOfMonth()));
        // Only the month of mesPassado matters here, because both ends are reset to the first and
        // last day of that month.
        adicionar(popupMenu, "Mês passado", mesPassado.withDayOfMonth(1), mesPassado.with(TemporalAdjusters.lastDayOfMonth()));
        adicionar(popupMenu, "Este ano", hoje.withDayOfYear(1), hoje.with(TemporalAdjusters.lastDayOfYear()));
        return popupMenu;
    }

    private void adicionar(JPopupMenu popupMenu, String descricao, LocalDate inicio, LocalDate fim) {
        JMenuItem item = new JMenuItem(descricao);
        item.addActionListener(evt -> {
            // Both dates are set at midnight in the system time zone, so the end date also carries
            // 00:00 and not the end of that day.
            dataInicial.setDate(Date.from(inicio.atStartOfDay(ZoneId.systemDefault()).toInstant()));
            dataFinal.setDate(Date.from(fim.atStartOfDay(ZoneId.systemDefault()).toInstant()));
        });
        popupMenu.add(item);
    }
}
