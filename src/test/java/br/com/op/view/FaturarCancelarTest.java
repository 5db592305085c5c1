/*
 * Checks the billing and cancelling actions of the list. Billing a type 2 document creates a
 * receivable title, links it through ORCAMENTO_PEDIDO_FINANCEIRO and moves the type to 3.
 * Cancelling deletes those links, titles and postings, sets type 6 with the reason and date, and
 * returns the stock for the billed document but not for a type 0 one. The helper faturar always
 * selects first and returns the single message answered by ok. One test switches the fiscal
 * setting in AJUSTE on, so billing opens the NF-e window instead. The last test calls the title
 * removal directly and through a link to a missing title.
 */
package br.com.op.view;

import br.com.financeiro.infra.exceptions.QuitacaoException;
import br.com.nfe.view.gui.nfe.NFeGUI;
import br.com.systech.classes.error.ErrorController;

import java.math.BigDecimal;
import java.time.LocalDateTime;

import javax.swing.JLabel;
import javax.swing.JTable;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import static br.com.op.Telas.*;
import static org.junit.jupiter.api.Assertions.*;

class FaturarCancelarTest {

    @AfterEach
    void limpar() {
        fecharDialogos();
        semErros();
    }

    private static String faturar(OrcamentoPedidoView view, int codigo) {
        // The buttons act on the selected row, so the row is selected before each click.
        selecionar(view, codigo);
        depois(() -> view.getFaturar().doClick());
        return ok();
    }

    @Test
    void faturarPedidoGeraOTituloEVinculaAoPedido() {
        // The items come to 2 × 15,00 + 29,90 = 59,90. The update records a discount of 5, which
        // gives 54,90 net.
        int codigo = criarDocumento(2, "PEDIDO", 2, 2, 4, 1);
        executar("UPDATE ORCAMENTO_PEDIDO SET VALOR_DESCONTOS = 5, VALOR_TOTAL = 54.90 WHERE CODIGO = ?", codigo);
        OrcamentoPedidoView view = abrirLista();

        assertEquals("Pedido de venda n° " + codigo + " faturado com sucesso!", faturar(view, codigo));

        int titulo = contar("SELECT CODIGO_TITULO_FINANCEIRO FROM ORCAMENTO_PEDIDO_FINANCEIRO WHERE CODIGO_ORCAMENTO_PEDIDO = ?", codigo);
        // The link stores the gross 59,90. The title keeps gross, discount and net apart and falls
        // due on the document's emission date.
        assertEquals(1, contar("SELECT COUNT(*) FROM ORCAMENTO_PEDIDO_FINANCEIRO WHERE CODIGO_ORCAMENTO_PEDIDO = ? AND VALOR_PAGO = 59.90", codigo));
        assertEquals(1, contar("SELECT COUNT(*) FROM TITULO_FINANCEIRO T JOIN ORCAMENTO_PEDIDO OP ON OP.CODIGO = ? "
                + "WHERE T.CODIGO = ? AND T.TIPO_FINANCEIRO = 'RECEITA' AND T.STATUS_FINANCEIRO = 'ABERTO' AND T.VALOR_TOTAL_BRUTO = 59.90 "
                + "AND T.DESCONTO = 5 AND T.VALOR_TOTAL_LIQUIDO = 54.90 AND T.DATA_VENCIMENTO = OP.DATA_EMISSAO "
                + "AND T.CODIGO_CONTA_ORIGEM = 3 AND T.CODIGO_CONTA_DESTINO = 1 AND T.CODIGO_PLANO_CONTA = 22 AND T.CODIGO_NATUREZA = 1 AND T.CODIGO_CLIENTE_FORNECEDOR = 2", codigo, titulo));
        // The type becomes 3, which the list shows as FATURADO, and the exit date gets filled.
        assertEquals(3, contar("SELECT TIPO_ORCAMENTO_PEDIDO FROM ORCAMENTO_PEDIDO WHERE CODIGO = ?", codigo));
        assertNotNull(valor("SELECT DATA_SAIDA FROM ORCAMENTO_PEDIDO WHERE CODIGO = ?", codigo));
        assertEquals("FATURADO", naEdt(() -> view.getTabela().getValueAt(linhaDo(view, codigo), 5)));

        // A second billing is refused and adds no second link.
        assertEquals("Erro ao faturar:\n\n• Orçamento/Pedido já está faturado!", faturar(view, codigo));
        assertEquals(1, contar("SELECT COUNT(*) FROM ORCAMENTO_PEDIDO_FINANCEIRO WHERE CODIGO_ORCAMENTO_PEDIDO = ?", codigo));

        int orcamento = criarDocumento(0, "ORÇAMENTO", 1, 1);
        // A type 0 document cannot be billed until it has been processed.
        assertEquals("O documento não é do tipo PEDIDO\nPor favor, processe o documento!", faturar(view, orcamento));
    }

    @Test
    void comOModuloFiscalFaturarAbreANFe() {
        // The items come to 120,00 + 4 × 2,50 = 130,00, the note total checked below.
        int codigo = criarDocumento(2, "PEDIDO", 3, 1, 1, 4);
        OrcamentoPedidoView view = abrirLista();
        // The setting changes after the list is already open, and the click still follows it.
        executar("UPDATE AJUSTE SET VALOR = 'Fiscal' WHERE CHAVE = 'op.modulo.fiscal'");
        try {
            selecionar(view, codigo);
            depois(() -> view.getFaturar().doClick());
            NFeGUI nfe = esperarJanela(NFeGUI.class);

            assertEquals("Nome: MARIA DA SILVA", naEdt(() -> ((JLabel) campo(nfe, "destinatario")).getText()));
            JTable itens = (JTable) campo(nfe, "tabelaItens");
            assertEquals(2, naEdt(itens::getRowCount));
            assertEquals("MOCHILA ESCOLAR", naEdt(() -> itens.getValueAt(0, 2)));
            assertEquals("4,00", naEdt(() -> itens.getValueAt(1, 4)));
            assertEquals("10,00", naEdt(() -> itens.getValueAt(1, 6)));
            assertEquals("Valor total da nota: R$ 130,00", naEdt(() -> ((JLabel) campo(nfe, "valor_total")).getText()));
            naEdt(nfe::dispose);
        } finally {
            // The setting is restored in finally, so a failed assertion cannot leave the fiscal
            // path on for later tests.
            executar("UPDATE AJUSTE SET VALOR = '' WHERE CHAVE = 'op.modulo.fiscal'");
        }
        // Opening the NF-e neither changes the type nor links a title.
        assertEquals(2, contar("SELECT TIPO_ORCAMENTO_PEDIDO FROM ORCAMENTO_PEDIDO WHERE CODIGO = ?", codigo));
        assertEquals(0, contar("SELECT COUNT(*) FROM ORCAMENTO_PEDIDO_FINANCEIRO WHERE CODIGO_ORCAMENTO_PEDIDO = ?", codigo));
    }

    @Test
    void cancelarExcluiOsTitulosGravaOMotivoEDevolveOEstoque() {
        int codigo = criarDocumento(2, "PEDIDO", 4, 2);
        OrcamentoPedidoView view = abrirLista();
        faturar(view, codigo);
        int titulo = contar("SELECT CODIGO_TITULO_FINANCEIRO FROM ORCAMENTO_PEDIDO_FINANCEIRO WHERE CODIGO_ORCAMENTO_PEDIDO = ?", codigo);
        // A posting on the title proves that cancelling removes postings as well as the title
        // itself.
        executar("INSERT INTO LANCAMENTO_FINANCEIRO (CODIGO_EMPRESA, VALOR, CODIGO_TITULO_FINANCEIRO) VALUES (1, 10, ?)", titulo);
        // This balance is taken after billing. Cancelling must add the 2 units of the item back to
        // it.
        BigDecimal resma = saldo(4);

        selecionar(view, codigo);
        depois(() -> view.getCancelar().doClick());
        // responder enters the reason into the input prompt and returns the prompt's text.
        assertEquals("Digite o motivo de cancelamento: ", responder("CLIENTE DESISTIU"));
        assertEquals("Cancelamento efetuada com sucesso!", ok());

        assertEquals(0, contar("SELECT COUNT(*) FROM ORCAMENTO_PEDIDO_FINANCEIRO WHERE CODIGO_ORCAMENTO_PEDIDO = ?", codigo));
        assertEquals(0, contar("SELECT COUNT(*) FROM TITULO_FINANCEIRO WHERE CODIGO = ?", titulo));
        assertEquals(0, contar("SELECT COUNT(*) FROM LANCAMENTO_FINANCEIRO WHERE CODIGO_TITULO_FINANCEIRO = ?", titulo));
        assertEquals(6, contar("SELECT TIPO_ORCAMENTO_PEDIDO FROM ORCAMENTO_PEDIDO WHERE CODIGO = ?", codigo));
        assertEquals("CLIENTE DESISTIU", valor("SELECT MOTIVO FROM ORCAMENTO_PEDIDO WHERE CODIGO = ?", codigo));
        assertNotNull(valor("SELECT DATA_CANCELAMENTO FROM ORCAMENTO_PEDIDO WHERE CODIGO = ?", codigo));
        assertValor(resma.add(new BigDecimal(2)).toString(), saldo(4));

        // A document that is already cancelled is refused straight away.
        selecionar(view, codigo);
        depois(() -> view.getCancelar().doClick());
        assertEquals("O documento foi cancelado e não pode ser alterado!", ok());
    }

    @Test
    void cancelarOrcamentoNaoDevolveOEstoqueQueNaoFoiBaixado() {
        // This document was never billed, so the balance read here must stay the same after the
        // cancel.
        int codigo = criarDocumento(0, "ORÇAMENTO", 4, 2);
        BigDecimal resma = saldo(4);
        OrcamentoPedidoView view = abrirLista();

        selecionar(view, codigo);
        depois(() -> view.getCancelar().doClick());
        responder("CLIENTE DESISTIU");
        assertEquals("Cancelamento efetuada com sucesso!", ok());

        assertEquals(6, contar("SELECT TIPO_ORCAMENTO_PEDIDO FROM ORCAMENTO_PEDIDO WHERE CODIGO = ?", codigo));
        assertValor(resma.toString(), saldo(4));
        // No stock movement whose OPERACAO ends with this document's code is written.
        assertEquals(0, contar("SELECT COUNT(*) FROM ESTOQUE WHERE OPERACAO LIKE ?", "%CÓDIGO: " + codigo));
    }

    @Test
    void falhasAoExcluirOsTitulos() {
        OrcamentoPedidoView view = abrirLista();
        // A title code that does not exist makes the removal throw QuitacaoException.
        assertThrows(QuitacaoException.class, () -> view.excluirFinanceiroOrcamentoPedido(Integer.MAX_VALUE));

        int codigo = criarDocumento(2, "PEDIDO", 1, 1);
        faturar(view, codigo);
        int titulo = contar("SELECT CODIGO_TITULO_FINANCEIRO FROM ORCAMENTO_PEDIDO_FINANCEIRO WHERE CODIGO_ORCAMENTO_PEDIDO = ?", codigo);
        // For an existing title the removal returns true and deletes the row.
        assertTrue(assertDoesNotThrow(() -> view.excluirFinanceiroOrcamentoPedido(titulo)));
        assertEquals(0, contar("SELECT COUNT(*) FROM TITULO_FINANCEIRO WHERE CODIGO = ?", titulo));

        // Um vínculo a um título inexistente interrompe o cancelamento com a janela de erro.
        executar("INSERT INTO ORCAMENTO_PEDIDO_FINANCEIRO (CODIGO_ORCAMENTO_PEDIDO, DATA_EMISSAO, VALOR_PAGO) VALUES (?, ?, 1)", codigo, LocalDateTime.now());
        selecionar(view, codigo);
        // The click runs through naEdt rather than depois because the outcome is an error window
        // found with esperarJanela, not a message answered with ok.
        naEdt(() -> view.getCancelar().doClick());
        ErrorController erro = esperarJanela(ErrorController.class);
        assertEquals("Erro ao excluir financeiros", naEdt(erro::getTitle));
        naEdt(erro::dispose);
        // After the failure the document stays at type 3.
        assertEquals(3, contar("SELECT TIPO_ORCAMENTO_PEDIDO FROM ORCAMENTO_PEDIDO WHERE CODIGO = ?", codigo));
    }
}
