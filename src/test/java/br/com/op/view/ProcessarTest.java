/*
 * Drives the order/quote list end to end: each test creates a document, opens the list, selects
 * its row and clicks Processar. It then picks a new type in the ProcessosGUI window and checks the
 * list's type column and the stock balances read from the database. processar asserts that the
 * window closed, so a refused change is tested through abrir directly.
 */
package br.com.op.view;

import java.math.BigDecimal;

import javax.swing.JButton;
import javax.swing.JComboBox;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import static br.com.op.Telas.*;
import static org.junit.jupiter.api.Assertions.*;

class ProcessarTest {

    @AfterEach
    void limpar() {
        fecharDialogos();
        semErros();
    }

    /**
     * Selects the code's row and clicks Processar through depois. It waits for the ProcessosGUI
     * window that opens and returns it still open.
     */
    private static ProcessosGUI abrir(OrcamentoPedidoView view, int codigo) {
        selecionar(view, codigo);
        depois(() -> view.getProcessar().doClick());
        return esperarJanela(ProcessosGUI.class);
    }

    /**
     * Processa para o tipo de texto dado, pela tela.
     */
    private static void processar(OrcamentoPedidoView view, int codigo, String tipo) {
        ProcessosGUI tela = abrir(view, codigo);
        naEdt(() -> {
            JComboBox<?> combo = (JComboBox<?>) campo(tela, "tipo_orcamento_pedido");
            // The loop has no break, so if the text appears twice the last match is selected. If
            // the text is absent the combo keeps its current item, which the column check below
            // then catches.
            for (int i = 0; i < combo.getItemCount(); i++) {
                if (combo.getItemAt(i).toString().equals(tipo)) {
                    combo.setSelectedIndex(i);
                }
            }
            ((JButton) campo(tela, "confirmar")).doClick();
        });
        // The window closing after confirmar is the sign that the change was accepted; a refusal
        // leaves it displayed, as recusasDoProcessamento shows.
        assertFalse(naEdt(tela::isDisplayable));
        // Column 5 of the list holds the type text, read at the row that linhaDo finds for the
        // code.
        assertEquals(tipo, naEdt(() -> view.getTabela().getValueAt(linhaDo(view, codigo), 5)));
    }

    @Test
    void orcamentoParaPedidoBaixaOEstoque() {
        // Creates a type 0 quote with product 4 at quantity 3 and product 2 at quantity 2. The
        // balances are read after creation, so only the processing shows in the difference: if
        // saldo(4) is 10, PEDIDO must leave 7.
        int codigo = criarDocumento(0, "ORÇAMENTO", 4, 3, 2, 2);
        BigDecimal resma = saldo(4);
        BigDecimal caderno = saldo(2);
        OrcamentoPedidoView view = abrirLista();

        processar(view, codigo, "PEDIDO");

        assertValor(resma.subtract(new BigDecimal(3)).toString(), saldo(4));
        assertValor(caderno.subtract(new BigDecimal(2)).toString(), saldo(2));
        // There is one ESTOQUE row per item, so two here, each tagged with the document code. Type
        // code 2 is what choosing PEDIDO stores.
        assertEquals(2, contar("SELECT COUNT(*) FROM ESTOQUE WHERE OPERACAO = ?", "PEDIDO FATURADO | CÓDIGO: " + codigo));
        assertEquals(2, contar("SELECT TIPO_ORCAMENTO_PEDIDO FROM ORCAMENTO_PEDIDO WHERE CODIGO = ?", codigo));
    }

    @Test
    void pedidoDeVoltaAOrcamentoDevolveOEstoque() {
        int codigo = criarDocumento(2, "PEDIDO", 3, 1);
        BigDecimal mochila = saldo(3);
        OrcamentoPedidoView view = abrirLista();

        processar(view, codigo, "ORÇAMENTO");

        assertValor(mochila.add(BigDecimal.ONE).toString(), saldo(3));
        assertEquals(1, contar("SELECT COUNT(*) FROM ESTOQUE WHERE OPERACAO LIKE 'RETORNAR AO ESTOQUE%' AND OPERACAO LIKE ?", "%CÓDIGO: " + codigo));
    }

    @Test
    void pedidoAprovadoEnviadoEntregue() {
        int codigo = criarDocumento(2, "PEDIDO", 1, 5);
        BigDecimal caneta = saldo(1);
        OrcamentoPedidoView view = abrirLista();

        processar(view, codigo, "APROVADO");
        // With S the balance read after creating the pedido, APROVADO puts the 5 units back (S+5)
        // and ENVIADO takes them out again (S).
        assertValor(caneta.add(new BigDecimal(5)).toString(), saldo(1));
        // ENVIADO e ENTREGUE vêm depois do pedido: o estoque sai uma vez só, e volta a PEDIDO sem nova baixa.
        processar(view, codigo, "ENVIADO");
        assertValor(caneta.toString(), saldo(1));
        processar(view, codigo, "ENTREGUE");
        assertEquals(5, contar("SELECT TIPO_ORCAMENTO_PEDIDO FROM ORCAMENTO_PEDIDO WHERE CODIGO = ?", codigo));
        processar(view, codigo, "PEDIDO");
        assertValor(caneta.toString(), saldo(1));
    }

    @Test
    void documentoCanceladoNaoEProcessado() {
        int codigo = criarDocumento(6, "CANCELADO", 1, 1);
        OrcamentoPedidoView view = abrirLista();
        selecionar(view, codigo);
        depois(() -> view.getProcessar().doClick());
        // The refusal comes from the list itself, before any ProcessosGUI window opens.
        assertEquals("O documento foi cancelado e não pode ser alterado!", ok());
    }

    @Test
    void recusasDoProcessamento() {
        OrcamentoPedidoView view = abrirLista();

        // O mesmo tipo é recusado e nada muda.
        int codigo = criarDocumento(0, "ORÇAMENTO", 1, 1);
        ProcessosGUI tela = abrir(view, codigo);
        // Confirming without touching the combo resubmits the current type.
        depois(() -> ((JButton) campo(tela, "confirmar")).doClick());
        assertEquals("O documento já é do tipo ORÇAMENTO!", ok());
        assertTrue(naEdt(tela::isDisplayable));
        naEdt(tela::dispose);

        // Um documento faturado só segue para ENVIADO ou ENTREGUE.
        int faturado = criarDocumento(3, "FATURADO", 1, 1);
        ProcessosGUI telaFaturado = abrir(view, faturado);
        JComboBox<?> tipos = (JComboBox<?>) campo(telaFaturado, "tipo_orcamento_pedido");
        // From FATURADO the combo is narrowed to exactly these two entries, in this order.
        assertEquals(2, naEdt(tipos::getItemCount));
        assertEquals("ENVIADO", naEdt(() -> tipos.getItemAt(0).toString()));
        assertEquals("ENTREGUE", naEdt(() -> tipos.getItemAt(1).toString()));
        naEdt(telaFaturado::dispose);

        // Sem seleção na lista.
        naEdt(() -> view.getTabela().clearSelection());
        depois(() -> view.getProcessar().doClick());
        assertEquals("Por favor selecione um registro!", ok());
    }
}
