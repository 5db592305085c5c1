/*
 * Covers the list window. It opens from the main window with the current month as its period, and
 * the main window's orcamentoPedidoView field holds only one open instance. The tests also cover
 * the period shortcuts in the right-click menu, search by code, header sorting and column hiding,
 * the chart, the keyboard shortcuts and three ways of closing. Components receive synthetic mouse
 * and key events through naEdt, or through depois where a message or window follows. Expected
 * counts and totals are recomputed with SQL over the period the list shows, so documents left by
 * other tests are counted too.
 */
package br.com.op.view;

import br.com.biblioteca.BibliotecaBigDecimal;
import br.com.op.Telas;
import br.com.systech.view.gui.Main;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.MenuSelectionManager;
import javax.swing.table.JTableHeader;

import org.jfree.chart.ChartPanel;
import org.jfree.data.category.CategoryDataset;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import static br.com.op.Telas.*;
import static org.junit.jupiter.api.Assertions.*;

class ListaOrcamentoPedidoTest {

    @AfterEach
    void limpar() {
        fecharDialogos();
        semErros();
    }

    private static LocalDate data(com.toedter.calendar.JDateChooser chooser) {
        // The chooser's date is converted in the system zone. It must already hold a date, since
        // getDate is used without a check.
        return chooser.getDate().toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }

    private static Date date(LocalDate data) {
        // The day starts at midnight in the system zone, which is how the period choosers are set
        // below.
        return Date.from(data.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    private static String totalDoMes() {
        LocalDate hoje = LocalDate.now();
        // The sum covers every document from the first to the last day of the current month and is
        // formatted as the total label shows it. COALESCE turns an empty month into 0.
        return BibliotecaBigDecimal.bigDecimalToString((BigDecimal) valor(
                "SELECT COALESCE(SUM(VALOR_TOTAL), 0) FROM ORCAMENTO_PEDIDO WHERE CAST(DATA_EMISSAO AS DATE) BETWEEN ? AND ?",
                hoje.withDayOfMonth(1), hoje.withDayOfMonth(hoje.lengthOfMonth())));
    }

    @Test
    void aJanelaPrincipalAbreAListaComOsDocumentosDoMesEOTotal() {
        int doMes = criarDocumento(0, "ORÇAMENTO", 3, 1);
        int antigo = criarDocumento(0, "ORÇAMENTO", 3, 1);
        // Moving the emission two months back takes this document out of the current-month period.
        executar("UPDATE ORCAMENTO_PEDIDO SET DATA_EMISSAO = DATA_EMISSAO - INTERVAL '2 months' WHERE CODIGO = ?", antigo);
        OrcamentoPedidoView aberta = (OrcamentoPedidoView) campo(main(), "orcamentoPedidoView");
        // A list already held by the main window is closed first, so abrirLista opens a fresh one
        // with its default period.
        if (aberta != null) {
            naEdt(() -> aberta.getFechar().doClick());
        }

        OrcamentoPedidoView view = abrirLista();

        assertTrue(naEdt(view::isShowing));
        assertEquals(LocalDate.now().withDayOfMonth(1), data(view.getDatainicial()));
        assertEquals(LocalDate.now().withDayOfMonth(LocalDate.now().lengthOfMonth()), data(view.getDatafinal()));
        assertTrue(naEdt(() -> linhaDo(view, doMes)) >= 0);
        assertEquals(-1, (int) naEdt(() -> linhaDo(view, antigo)));
        assertEquals(totalDoMes(), naEdt(() -> view.getValorTotal().getText()));
        // Opening the list again while it is open returns the same instance.
        assertSame(view, abrirLista(), "uma lista aberta por vez");
    }

    @Test
    void periodoPesquisaPorCodigoETotal() {
        int codigo = criarDocumento(0, "ORÇAMENTO", 2, 3);
        criarDocumento(0, "ORÇAMENTO", 1, 1);
        OrcamentoPedidoView view = abrirLista();

        // Clique direito no painel Periodo.
        JPopupMenu menu = naEdt(() -> {
            // A MOUSE_PRESSED with the popup-trigger flag and button 3 shows the period menu. The
            // menu is then read as the first element of the menu selection path.
            view.getPeriodPanel().dispatchEvent(new MouseEvent(view.getPeriodPanel(), MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), InputEvent.BUTTON3_DOWN_MASK, 5, 5, 1, true, MouseEvent.BUTTON3));
            return (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
        });
        naEdt(() -> item(menu, "Mês passado").doClick());
        LocalDate mesPassado = LocalDate.now().minusMonths(1);
        assertEquals(mesPassado.withDayOfMonth(1), data(view.getDatainicial()));
        assertEquals(mesPassado.withDayOfMonth(mesPassado.lengthOfMonth()), data(view.getDatafinal()));
        naEdt(() -> item(menu, "Hoje").doClick());
        assertEquals(LocalDate.now(), data(view.getDatainicial()));
        assertEquals(LocalDate.now(), data(view.getDatafinal()));
        // The period goes back to the current month so the search below runs over it.
        naEdt(() -> item(menu, "Este mês").doClick());

        // Enter na pesquisa filtra pelo código.
        naEdt(() -> {
            view.getCampoPesquisa().setText(String.valueOf(codigo));
            // Pressing Enter in the search field runs the search for the typed code.
            view.getCampoPesquisa().dispatchEvent(new KeyEvent(view.getCampoPesquisa(), KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n'));
        });
        assertEquals(1, (int) naEdt(() -> view.getTabela().getRowCount()));
        assertEquals(codigo, naEdt(() -> view.getTabela().getValueAt(0, 0)));
        // The one matching document has items of 3 × 15,00, so the total is 45,00.
        assertEquals("45,00", naEdt(() -> view.getValorTotal().getText()));

        // A lupa com a pesquisa vazia lista o período todo.
        naEdt(() -> {
            view.getCampoPesquisa().setText("");
            // An empty search run from the magnifier button lists the whole period, which is
            // checked against an SQL count over the same dates.
            view.getPesquisar().doClick();
        });
        LocalDate hoje = LocalDate.now();
        assertEquals(contar("SELECT COUNT(*) FROM ORCAMENTO_PEDIDO WHERE CAST(DATA_EMISSAO AS DATE) BETWEEN ? AND ?", hoje.withDayOfMonth(1), hoje.withDayOfMonth(hoje.lengthOfMonth())),
                (int) naEdt(() -> view.getTabela().getRowCount()));
        assertEquals(totalDoMes(), naEdt(() -> view.getValorTotal().getText()));
    }

    private static JMenuItem item(JPopupMenu menu, String texto) {
        for (int i = 0; i < menu.getComponentCount(); i++) {
            // The text must match exactly. If no item has it, the test fails with an
            // AssertionError carrying that text.
            if (menu.getComponent(i) instanceof JMenuItem && ((JMenuItem) menu.getComponent(i)).getText().equals(texto)) {
                return (JMenuItem) menu.getComponent(i);
            }
        }
        throw new AssertionError(texto);
    }

    @Test
    void cabecalhoOrdenaOcultaColunasEMostraOGrafico() {
        int primeiro = criarDocumento(0, "ORÇAMENTO", 1, 2);
        int ultimo = criarDocumento(0, "ORÇAMENTO", 4, 1);
        OrcamentoPedidoView view = abrirLista();
        // The data is reloaded so both new documents are listed.
        naEdt(view::carregarDados);
        JTable tabela = view.getTabela();
        JTableHeader header = tabela.getTableHeader();

        // Dois cliques no cabeçalho do código: ordem decrescente.
        for (int i = 0; i < 2; i++) {
            // Each click lands 5 px inside the header of view column 0, the code column.
            naEdt(() -> header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
                    header.getHeaderRect(0).x + 5, 5, 1, false, MouseEvent.BUTTON1)));
        }
        // The highest code from the first of the month onward should be the first row.
        int maior = contar("SELECT MAX(CODIGO) FROM ORCAMENTO_PEDIDO WHERE CAST(DATA_EMISSAO AS DATE) >= ?", LocalDate.now().withDayOfMonth(1));
        assertEquals(maior, naEdt(() -> tabela.getValueAt(0, 0)));
        assertTrue(naEdt(() -> linhaDo(view, primeiro)) > naEdt(() -> linhaDo(view, ultimo)));

        JPopupMenu menu = header.getComponentPopupMenu();
        // Cliente works as a toggle. The first click hides model column 1 and leaves 5 columns
        // visible. The second click puts it back at view index 1.
        naEdt(() -> item(menu, "Cliente").doClick());
        assertEquals(5, (int) naEdt(tabela::getColumnCount));
        assertEquals(-1, (int) naEdt(() -> tabela.convertColumnIndexToView(1)));
        naEdt(() -> item(menu, "Cliente").doClick());
        assertEquals(6, (int) naEdt(tabela::getColumnCount));
        assertEquals(1, (int) naEdt(() -> tabela.convertColumnIndexToView(1)));

        // O gráfico soma o valor líquido por data das linhas exibidas.
        naEdt(() -> {
            // The list is narrowed to one document, so the chart has one date with 29,90.
            view.getCampoPesquisa().setText(String.valueOf(ultimo));
            view.getPesquisar().doClick();
        });
        naEdt(() -> item(menu, "Gráfico").doClick());
        // The chart opens in a dialog, and achar finds its ChartPanel inside that dialog.
        ChartPanel grafico = achar(esperarJanela(javax.swing.JDialog.class), ChartPanel.class);
        CategoryDataset dados = grafico.getChart().getCategoryPlot().getDataset();
        assertEquals(1, dados.getColumnCount());
        assertEquals(LocalDate.now().format(java.time.format.DateTimeFormatter.ofPattern("dd/MM/yyyy")), dados.getColumnKey(0));
        assertValor("29.90", new BigDecimal(dados.getValue(0, 0).toString()));
        naEdt(() -> view.getCampoPesquisa().setText(""));
    }

    /**
     * A tecla chega à tabela, como quando ela tem o foco; a tabela tem atalhos próprios (F2 edita a
     * célula).
     */
    private static void tecla(OrcamentoPedidoView view, String tecla) {
        JTable tabela = view.getTabela();
        KeyStroke atalho = KeyStroke.getKeyStroke(tecla);
        // The key event runs through depois because several keys open a message or window that is
        // answered afterwards. The modifiers and key code come from the KeyStroke text, for
        // example "ctrl P".
        depois(() -> tabela.dispatchEvent(new KeyEvent(tabela, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), atalho.getModifiers(), atalho.getKeyCode(), KeyEvent.CHAR_UNDEFINED)));
    }

    @Test
    void teclasEFechamento() {
        int codigo = criarDocumento(0, "ORÇAMENTO", 1, 1);
        OrcamentoPedidoView view = abrirLista();
        selecionar(view, codigo);

        // F2 opens an empty editor whose document code is 0. F3 opens the selected document.
        tecla(view, "F2");
        OrcamentoPedidoGUI novo = esperarJanela(OrcamentoPedidoGUI.class);
        assertEquals(0, ((br.com.op.infra.beans.OrcamentoPedido) campo(novo, "orcamentoPedido")).getCodigo());
        naEdt(novo::dispose);

        tecla(view, "F3");
        OrcamentoPedidoGUI alterar = esperarJanela(OrcamentoPedidoGUI.class);
        assertEquals(codigo, ((br.com.op.infra.beans.OrcamentoPedido) campo(alterar, "orcamentoPedido")).getCodigo());
        naEdt(alterar::dispose);

        tecla(view, "F5");
        // F5 shows a refusal message for this document.
        assertEquals("Orçamento/Pedido não pode ser visualizado!", ok());

        tecla(view, "ctrl P");
        naEdt(esperarJanela(ProcessosGUI.class)::dispose);

        // F4 cancels after asking for a reason, so the type becomes 6.
        tecla(view, "F4");
        responder("TESTE DE TECLA");
        assertEquals("Cancelamento efetuada com sucesso!", ok());
        assertEquals(6, contar("SELECT TIPO_ORCAMENTO_PEDIDO FROM ORCAMENTO_PEDIDO WHERE CODIGO = ?", codigo));

        depois(() -> view.getFiltro().doClick());
        // The filter button only reports that filters are unavailable.
        assertEquals("Filtros não disponíveis", ok());

        Main main = main();
        // ESCAPE closes the list. esperarEdt lets the close finish before the test checks that
        // main has dropped its reference.
        tecla(view, "ESCAPE");
        esperarEdt();
        assertFalse(naEdt(view::isDisplayable));
        assertNull(campo(main, "orcamentoPedidoView"));

        // A list opened after a close is a new instance. The close button also clears main's
        // field.
        OrcamentoPedidoView segunda = abrirLista();
        assertNotSame(view, segunda);
        naEdt(() -> segunda.getFechar().doClick());
        assertNull(campo(main, "orcamentoPedidoView"));

        OrcamentoPedidoView terceira = abrirLista();
        // Closing the window through a WINDOW_CLOSING event clears the field as well.
        naEdt(() -> terceira.dispatchEvent(new WindowEvent(terceira, WindowEvent.WINDOW_CLOSING)));
        assertFalse(naEdt(terceira::isDisplayable));
        assertNull(campo(main, "orcamentoPedidoView"));
    }

    @Test
    void regrasDaLista() {
        OrcamentoPedidoView view = abrirLista();

        // A coluna 5 traz o texto do tipo, que decide a edição.
        int parcial = criarDocumento(7, "FATURADO PARCIAL", 1, 1);
        int cancelado = criarDocumento(6, "CANCELADO", 1, 1);
        selecionar(view, parcial, cancelado);
        // The value is read from the model, so a sorted list or a hidden column cannot shift
        // column 5.
        assertEquals("FATURADO PARCIAL", naEdt(() -> view.getTabela().getModel().getValueAt(view.getTabela().convertRowIndexToModel(linhaDo(view, parcial)), 5)));
        selecionar(view, cancelado);
        depois(view::alterar);
        assertEquals("Documento inválido para edição! Tipo: cancelado. ", ok());

        // O período inclui o primeiro e o último dia inteiros.
        int inicio = criarDocumento(0, "ORÇAMENTO", 1, 1);
        int fim = criarDocumento(0, "ORÇAMENTO", 1, 1);
        int depois = criarDocumento(0, "ORÇAMENTO", 1, 1);
        // Three emission times sit at the edges of January 2020: the first instant, the last
        // second and the next month's first instant.
        executar("UPDATE ORCAMENTO_PEDIDO SET DATA_EMISSAO = '2020-01-01 00:00:00' WHERE CODIGO = ?", inicio);
        executar("UPDATE ORCAMENTO_PEDIDO SET DATA_EMISSAO = '2020-01-31 23:59:59' WHERE CODIGO = ?", fim);
        executar("UPDATE ORCAMENTO_PEDIDO SET DATA_EMISSAO = '2020-02-01 00:00:00' WHERE CODIGO = ?", depois);
        naEdt(() -> {
            // Both choosers are set to midnight. The list still includes all of 31 January and
            // leaves 1 February out.
            view.getDatainicial().setDate(date(LocalDate.of(2020, 1, 1)));
            view.getDatafinal().setDate(date(LocalDate.of(2020, 1, 31)));
            view.getCampoPesquisa().setText("");
            view.getPesquisar().doClick();
        });
        // The count also takes in any other documents dated in January 2020.
        int noPeriodo = contar("SELECT COUNT(*) FROM ORCAMENTO_PEDIDO WHERE DATA_EMISSAO BETWEEN '2020-01-01' AND '2020-01-31 23:59:59'");
        assertEquals(noPeriodo, (int) naEdt(() -> view.getTabela().getRowCount()));
        assertTrue(naEdt(() -> linhaDo(view, inicio)) >= 0);
        assertTrue(naEdt(() -> linhaDo(view, fim)) >= 0);

        // Um código fora do período não aparece; a pesquisa vazia volta ao período todo.
        naEdt(() -> {
            view.getCampoPesquisa().setText(String.valueOf(depois));
            view.getPesquisar().doClick();
        });
        // The code search stays inside the period, so the 1 February document gives no rows and a
        // 0,00 total.
        assertEquals(0, (int) naEdt(() -> view.getTabela().getRowCount()));
        assertEquals("0,00", naEdt(() -> view.getValorTotal().getText()));
        naEdt(() -> {
            view.getCampoPesquisa().setText("");
            view.getPesquisar().doClick();
        });
        // Clearing the search brings back the same rows as the period alone.
        assertEquals(noPeriodo, (int) naEdt(() -> view.getTabela().getRowCount()));
        naEdt(() -> view.getFechar().doClick());
    }
}
