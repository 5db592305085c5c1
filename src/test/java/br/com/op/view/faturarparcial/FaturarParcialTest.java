/*
 * Exercises partial billing from the order list. pedir selects a document, clicks Faturar parcial
 * and answers the value prompt, after which either a refusal message or the FaturarParcialGUI form
 * appears. confirmar picks the first payment type and confirms, then answers the two success
 * messages and the receipt question in that order, so each caller passes the receipt answer it
 * wants. The tests check the rows in ORCAMENTO_PEDIDO_FINANCEIRO, TITULO_FINANCEIRO and
 * LANCAMENTO_FINANCEIRO, the account lookups, the net value recalculation, the receipt text and
 * the error window for an incomplete form.
 */
package br.com.op.view.faturarparcial;

import br.com.financeiro.infra.beans.Conta;
import br.com.financeiro.view.conta.ContaView;
import br.com.op.view.OrcamentoPedidoView;
import br.com.op.view.faturarparcial.selecao.FaturarParcialContaOrigemSelecaoView;
import br.com.op.view.faturarparcial.selecao.FaturarParcialContaSelecaoView;
import br.com.systech.classes.error.ErrorController;
import br.com.systech.view.gui.recibo.ReciboGUI;

import java.awt.AWTException;
import java.awt.Component;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.Arrays;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import static br.com.op.Telas.*;
import static org.junit.jupiter.api.Assertions.*;

class FaturarParcialTest {

    @AfterEach
    void limpar() {
        fecharDialogos();
        semErros();
    }

    /**
     * Pede o Faturar parcial com o valor e devolve o valor sugerido.
     */
    private static String pedir(OrcamentoPedidoView view, int codigo, String valor) {
        selecionar(view, codigo);
        depois(() -> view.getFaturarParcial().doClick());
        // responderValor fills the prompt with the given value and returns the value the prompt
        // suggested, so callers can check the open balance.
        return responderValor(valor);
    }

    private static FaturarParcialGUI abrir(OrcamentoPedidoView view, int codigo, String valor) {
        pedir(view, codigo, valor);
        return esperarJanela(FaturarParcialGUI.class);
    }

    /**
     * Escolhe o pagamento, confirma e responde às mensagens até a pergunta do recibo.
     */
    private static void confirmar(FaturarParcialGUI tela, int codigo, int recibo) {
        // Index 0 is taken without checking what it holds. With no payment type chosen the form is
        // refused, as semPagamentoOFormularioERecusado shows.
        naEdt(() -> ((JComboBox<?>) campo(tela, "tipo_pagamento")).setSelectedIndex(0));
        depois(() -> ((JButton) campo(tela, "confirmar")).doClick());
        // Two messages come before the receipt question, and each is read and dismissed in turn.
        assertEquals("Pedido de venda n° " + codigo + " faturado com sucesso!", ok());
        assertEquals("Faturamento parcial de Orçamento/Pedido efetuada com sucesso!", ok());
        assertEquals("Deseja gerar um recibo?", responder(recibo));
    }

    @Test
    void faturarEmDuasPartesAteOSubtotal() {
        // A pedido with product 1 at quantity 40, for which the first prompt suggests 100,00.
        int codigo = criarDocumento(2, "PEDIDO", 1, 40);
        OrcamentoPedidoView view = abrirLista();

        assertEquals("100,00", pedir(view, codigo, "40,00"));
        confirmar(esperarJanela(FaturarParcialGUI.class), codigo, JOptionPane.NO_OPTION);

        // After the first 40,00 the document is at type 7, which the list shows as FATURADO
        // PARCIAL.
        assertEquals(7, contar("SELECT TIPO_ORCAMENTO_PEDIDO FROM ORCAMENTO_PEDIDO WHERE CODIGO = ?", codigo));
        assertEquals("FATURADO PARCIAL", naEdt(() -> view.getTabela().getValueAt(linhaDo(view, codigo), 5)));
        // The payment row of 40 yields the code of the title it created, which the next two checks
        // use.
        int titulo = contar("SELECT CODIGO_TITULO_FINANCEIRO FROM ORCAMENTO_PEDIDO_FINANCEIRO WHERE CODIGO_ORCAMENTO_PEDIDO = ? AND VALOR_PAGO = 40", codigo);
        assertEquals(1, contar("SELECT COUNT(*) FROM TITULO_FINANCEIRO WHERE CODIGO = ? AND STATUS_FINANCEIRO = 'CONCLUIDO' AND VALOR_QUITACAO = 40 AND CODIGO_TIPO_PAGAMENTO = 1", titulo));
        // The 40 moves in a single launch from account 3 to account 1.
        assertEquals(1, contar("SELECT COUNT(*) FROM LANCAMENTO_FINANCEIRO WHERE CODIGO_TITULO_FINANCEIRO = ? AND VALOR = 40 AND CODIGO_CONTA_ORIGEM = 3 AND CODIGO_CONTA_DESTINO = 1", titulo));

        // The suggestion is now 60,00, that is 100,00 minus the 40,00 already paid, and paying it
        // closes the debt.
        assertEquals("60,00", pedir(view, codigo, "60,00"));
        confirmar(esperarJanela(FaturarParcialGUI.class), codigo, JOptionPane.NO_OPTION);

        // Reaching the subtotal sets type 3, the same code that ProcessarTest uses for a FATURADO
        // document.
        assertEquals(3, contar("SELECT TIPO_ORCAMENTO_PEDIDO FROM ORCAMENTO_PEDIDO WHERE CODIGO = ?", codigo));
        assertEquals(2, contar("SELECT COUNT(*) FROM ORCAMENTO_PEDIDO_FINANCEIRO WHERE CODIGO_ORCAMENTO_PEDIDO = ?", codigo));
        // The two payment rows sum to 40 + 60 = 100.
        assertValor("100", (java.math.BigDecimal) valor("SELECT SUM(VALOR_PAGO) FROM ORCAMENTO_PEDIDO_FINANCEIRO WHERE CODIGO_ORCAMENTO_PEDIDO = ?", codigo));
    }

    @Test
    void valorZeroOuAcimaDoAbertoERecusado() {
        int codigo = criarDocumento(2, "PEDIDO", 1, 40);
        OrcamentoPedidoView view = abrirLista();

        pedir(view, codigo, "0,00");
        assertEquals("O valor pago não pode ser menor ou igual a 0.", ok());
        // 100,01 is one cent above the 100,00 open amount.
        pedir(view, codigo, "100,01");
        assertEquals("O valor pago não pode ser maior que a dívida!", ok());
        // Neither refusal writes a payment row.
        assertEquals(0, contar("SELECT COUNT(*) FROM ORCAMENTO_PEDIDO_FINANCEIRO WHERE CODIGO_ORCAMENTO_PEDIDO = ?", codigo));
    }

    /**
     * Scans column 0 for the account code using equals, so the cell must hold an Integer equal to
     * it. A missing account fails the test with an AssertionError carrying the code. The callers
     * run it inside naEdt.
     */
    private static int linhaDaConta(ContaView lista, int conta) {
        JTable tabela = (JTable) campo(lista, "tabela");
        for (int i = 0; i < tabela.getRowCount(); i++) {
            if (tabela.getValueAt(i, 0).equals(conta)) {
                return i;
            }
        }
        throw new AssertionError(conta);
    }

    @Test
    void lupasEscolhemAsContas() {
        int codigo = criarDocumento(2, "PEDIDO", 1, 40);
        OrcamentoPedidoView view = abrirLista();
        FaturarParcialGUI tela = abrir(view, codigo, "40,00");

        depois(() -> ((JButton) campo(tela, "contaViewOrigem")).doClick());
        FaturarParcialContaOrigemSelecaoView origem = esperarJanela(FaturarParcialContaOrigemSelecaoView.class);
        // Clicking selecionar with no row chosen only warns, and the lookup stays usable.
        depois(() -> ((JButton) campo(origem, "selecionar")).doClick());
        assertEquals("Por favor, selecione um registro!", ok());
        naEdt(() -> {
            int linha = linhaDaConta(origem, 2);
            ((JTable) campo(origem, "tabela")).setRowSelectionInterval(linha, linha);
            ((JButton) campo(origem, "selecionar")).doClick();
        });
        assertFalse(naEdt(origem::isDisplayable));
        // Choosing account 2 closes the lookup and places that account in the form's conta_origem.
        assertEquals(2, naEdt(() -> ((Conta) ((JComboBox<?>) campo(tela, "conta_origem")).getSelectedItem()).getCodigo()));

        // Na conta de destino, pelo clique duplo.
        depois(() -> ((JButton) campo(tela, "contaViewDestino")).doClick());
        FaturarParcialContaSelecaoView destino = esperarJanela(FaturarParcialContaSelecaoView.class);
        naEdt(() -> {
            JTable tabela = (JTable) campo(destino, "tabela");
            int linha = linhaDaConta(destino, 3);
            tabela.setRowSelectionInterval(linha, linha);
            // A MOUSE_CLICKED event with click count 2 at (5,5), dispatched to the table, acts as
            // a double click on the selected row without moving the real pointer.
            tabela.dispatchEvent(new MouseEvent(tabela, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 2, false, MouseEvent.BUTTON1));
        });
        assertFalse(naEdt(destino::isDisplayable));
        assertEquals(3, naEdt(() -> ((Conta) ((JComboBox<?>) campo(tela, "conta_destino")).getSelectedItem()).getCodigo()));
    }

    private static void digitar(FaturarParcialGUI tela, String nome, String texto) {
        naEdt(() -> {
            JFormattedTextField campo = (JFormattedTextField) campo(tela, nome);
            campo.setText(texto);
            // setText alone sends no key event, so a KEY_RELEASED follows to run the field's key
            // listeners as typing would.
            campo.dispatchEvent(new KeyEvent(campo, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_0, '0'));
        });
    }

    @Test
    void acrescimoEDescontoAtualizamOValorLiquido() {
        int codigo = criarDocumento(2, "PEDIDO", 1, 40);
        FaturarParcialGUI tela = abrir(abrirLista(), codigo, "40,00");
        // The net value starts at the document's 100,00, not at the 40,00 being paid.
        assertEquals("100,00", naEdt(() -> ((JFormattedTextField) campo(tela, "valor_total_liquido")).getText()));

        digitar(tela, "acrescimo", "5,00");
        assertEquals("105,00", naEdt(() -> ((JFormattedTextField) campo(tela, "valor_total_liquido")).getText()));
        digitar(tela, "desconto", "10,00");
        // Both adjustments apply together: 100,00 + 5,00 - 10,00 = 95,00.
        assertEquals("95,00", naEdt(() -> ((JFormattedTextField) campo(tela, "valor_total_liquido")).getText()));
    }

    @Test
    void reciboComOClienteEOValor() {
        int codigo = criarDocumento(2, "PEDIDO", 1, 40);
        FaturarParcialGUI tela = abrir(abrirLista(), codigo, "40,00");
        confirmar(tela, codigo, JOptionPane.YES_OPTION);

        ReciboGUI recibo = esperarJanela(ReciboGUI.class);
        // The receipt names the client and the 40,00 of this part, not the 100,00 total.
        assertEquals("Recebi de MARIA DA SILVA a importância de R$ 40,00.", naEdt(() -> ((JLabel) campo(recibo, "texto")).getText()));
        naEdt(recibo::dispose);
    }

    @Test
    void semPagamentoOFormularioERecusado() throws AWTException {
        int codigo = criarDocumento(2, "PEDIDO", 1, 40);
        FaturarParcialGUI tela = abrir(abrirLista(), codigo, "40,00");

        // Unlike confirmar, no payment type is chosen before confirming.
        naEdt(() -> ((JButton) campo(tela, "confirmar")).doClick());

        ErrorController erro = esperarJanela(ErrorController.class);
        assertEquals("Erro ao confirmar", naEdt(erro::getTitle));
        // The message is matched as a substring of the JLabel that achar finds in the error
        // window.
        assertTrue(naEdt(() -> achar(erro.getContentPane(), JLabel.class).getText()).contains("Por favor preencha todos os campos!"));
        // Fechar, clicado na tela como o usuário o faz, fecha a janela por cima do diálogo modal.
        // O X mapeia a janela e entrega o clique depois do Java: espera-se a janela na tela e o clique chegar.
        Robot robot = new Robot();
        robot.waitForIdle();
        robot.delay(500);
        // Sem gerenciador de janelas, um aviso tardio do X pode deixar no Java a posição (0,0) da criação da
        // janela, e não a centralizada da tela: recentrá-la faz as duas coincidirem antes de ler o botão.
        naEdt(() -> erro.setLocationRelativeTo(null));
        robot.waitForIdle();
        robot.delay(300);
        Point botao = naEdt(() -> {
            // The first JButton in the content pane is taken as the Fechar button.
            Component fechar = Arrays.stream(erro.getContentPane().getComponents()).filter(JButton.class::isInstance).findFirst().get();
            Point p = fechar.getLocationOnScreen();
            // The click lands at the button's centre: an 80x30 button at (100,200) is clicked at
            // (140,215).
            p.translate(fechar.getWidth() / 2, fechar.getHeight() / 2);
            return p;
        });
        robot.mouseMove(botao.x, botao.y);
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        // esperar receives null while the error window is still displayable and true once it is
        // gone.
        esperar("Fechar não fechou a janela de erro", () -> erro.isDisplayable() ? null : true);
        // Closing the error leaves the partial billing form open, and no payment row is written.
        assertTrue(naEdt(tela::isDisplayable));
        assertEquals(0, contar("SELECT COUNT(*) FROM ORCAMENTO_PEDIDO_FINANCEIRO WHERE CODIGO_ORCAMENTO_PEDIDO = ?", codigo));
    }
}
