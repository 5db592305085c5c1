/*
 * Exercises the document editor window opened from the list. The tests fill its combo boxes, text
 * fields and item table, which are looked up by name with campo, and then check the labels it
 * computes and the rows written to ORCAMENTO_PEDIDO and ORCAMENTO_PEDIDO_ITEM. Each test gets the
 * list from abrirLista and opens the editor from one of the list's actions. Plain component access
 * runs through naEdt. Clicks that raise a message run through depois, so that ok or responder can
 * read and answer the message afterwards. After each test, limpar closes any dialogs still open
 * and then calls semErros.
 */
package br.com.op.view;

import br.com.op.infra.beans.OrcamentoPedido;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import static br.com.op.Telas.*;
import static org.junit.jupiter.api.Assertions.*;

class EditorOrcamentoPedidoTest {

    /**
     * Dialogs are closed first so that a dialog left open by a failed step is gone before semErros
     * is checked.
     */
    @AfterEach
    void limpar() {
        fecharDialogos();
        semErros();
    }

    private static void clicar(OrcamentoPedidoGUI editor, String botao) {
        // doClick fires the button's listeners the way a user click would, so the editor's own
        // validation and saving run.
        naEdt(() -> ((JButton) campo(editor, botao)).doClick());
    }

    private static void texto(OrcamentoPedidoGUI editor, String nome, String texto) {
        // setText replaces the whole content, so a value such as "10,00" is entered in the comma
        // format that the labels also use.
        naEdt(() -> ((JTextComponent) campo(editor, nome)).setText(texto));
    }

    private static String rotulo(OrcamentoPedidoGUI editor, String nome) {
        return naEdt(() -> ((JLabel) campo(editor, nome)).getText());
    }

    /**
     * Produtos em ordem de descrição: 0 CADERNO 15,00, 1 CANETA 2,50, 2 MOCHILA 120,00, 3 RESMA
     * 29,90.
     */
    private static void adicionar(OrcamentoPedidoGUI editor, int produto, String quantidade) {
        // The combo is selected by position, not by product code, so the indices follow the order
        // given in the comment above.
        naEdt(() -> ((JComboBox<?>) campo(editor, "produto")).setSelectedIndex(produto));
        texto(editor, "quantidade", quantidade);
        clicar(editor, "adicionar");
    }

    private static OrcamentoPedidoGUI abrir(Runnable acao) {
        // The action is started through depois, and esperarJanela then returns the editor window
        // that the action opens.
        depois(acao);
        return esperarJanela(OrcamentoPedidoGUI.class);
    }

    @Test
    void novoGravaUmOrcamentoComOsItensEOsTotais() {
        OrcamentoPedidoView view = abrirLista();
        OrcamentoPedidoGUI editor = abrir(view::novo);
        naEdt(() -> ((JComboBox<?>) campo(editor, "cliente")).setSelectedIndex(1));
        naEdt(() -> ((JComboBox<?>) campo(editor, "transportador")).setSelectedIndex(1));
        // MOCHILA once at 120,00 plus CADERNO twice at 15,00 gives the subtotal of 150 asserted
        // below. The 10,00 freight then raises the total to 160.
        adicionar(editor, 2, "1");
        adicionar(editor, 0, "2");
        texto(editor, "valor_frete", "10,00");
        clicar(editor, "confirmar");

        // The new document is taken to be the one with the highest code.
        int codigo = contar("SELECT MAX(CODIGO) FROM ORCAMENTO_PEDIDO");
        // A successful confirm disposes the editor.
        assertFalse(naEdt(editor::isDisplayable));
        OrcamentoPedido gravado = view.getOrcamentoPedidoDAO().get(String.valueOf(codigo));
        assertEquals("MARIA DA SILVA", gravado.getCodigo_cliente().getNome());
        assertEquals("TRANSPORTADORA RAPIDA LTDA", gravado.getCodigo_transportador().getNome());
        // No step sets the employee, yet it is saved as ADMINISTRADOR.
        assertEquals("ADMINISTRADOR", gravado.getCodigo_funcionario().getNome());
        assertValor("150", gravado.getValor_subtotal());
        assertValor("160", gravado.getValor_total());
        // Both lines are stored with STATUS 'S' under item numbers 1 and 2, in the order they were
        // added.
        assertEquals(2, contar("SELECT COUNT(*) FROM ORCAMENTO_PEDIDO_ITEM WHERE CODIGO_ORCAMENTO_PEDIDO = ? AND STATUS = 'S' AND ITEM IN (1, 2)", codigo));
        assertValor("60", (java.math.BigDecimal) valor("SELECT VLR_CUSTO FROM ORCAMENTO_PEDIDO_ITEM WHERE CODIGO_ORCAMENTO_PEDIDO = ? AND ITEM = 1", codigo));

        // The list shows the new row with the type text in column 5 and the total in column 4.
        int linha = naEdt(() -> linhaDo(view, codigo));
        JTable tabela = view.getTabela();
        assertEquals("ORÇAMENTO", naEdt(() -> tabela.getValueAt(linha, 5)));
        assertValor("160", naEdt(() -> (java.math.BigDecimal) tabela.getValueAt(linha, 4)));
    }

    @Test
    void alterarTrocaClienteQuantidadeFreteETransportadorERecusaCancelado() {
        // The items come to 20,00, the subtotal shown below. The update then adds freight 10 and a
        // discount of 5, so the total is 20 + 10 − 5 = 25.
        int codigo = criarDocumento(0, "ORÇAMENTO", 2, 1, 1, 2);
        executar("UPDATE ORCAMENTO_PEDIDO SET CODIGO_TRANSPORTADOR = 3, VALOR_FRETE = 10, VALOR_DESCONTOS = 5, VALOR_TOTAL = 25, VALOR_PARCELAS = 25 WHERE CODIGO = ?", codigo);
        OrcamentoPedidoView view = abrirLista();
        selecionar(view, codigo);
        OrcamentoPedidoGUI editor = abrir(view::alterar);

        assertEquals("MARIA DA SILVA", naEdt(() -> ((JComboBox<?>) campo(editor, "cliente")).getSelectedItem().toString()));
        assertEquals("TRANSPORTADORA RAPIDA LTDA", naEdt(() -> ((JComboBox<?>) campo(editor, "transportador")).getSelectedItem().toString()));
        assertEquals("10,00", naEdt(() -> ((JTextComponent) campo(editor, "valor_frete")).getText()));
        assertEquals("5,00", naEdt(() -> ((JTextComponent) campo(editor, "valor_descontos")).getText()));
        assertEquals("20,00", rotulo(editor, "valor_subtotal"));
        assertEquals("25,00", rotulo(editor, "valor_total"));
        assertEquals("25,00", rotulo(editor, "valor_parcelas"));
        // Index 0 of the client combo saves as CONSUMIDOR FINAL.
        naEdt(() -> ((JComboBox<?>) campo(editor, "cliente")).setSelectedIndex(0));
        // A primeira opção, vazia, tira o transportador.
        naEdt(() -> ((JComboBox<?>) campo(editor, "transportador")).setSelectedIndex(0));
        // The quantity of the first line is set to 3 directly in the table model. That gives 3 ×
        // 15,00 plus the other line's 5,00, a subtotal of 50,00. With freight 5 and discount 5 the
        // total stays at 50.
        naEdt(() -> ((JTable) campo(editor, "tabelaItens")).getModel().setValueAt("3", 0, 2));
        texto(editor, "valor_frete", "5,00");
        clicar(editor, "confirmar");

        OrcamentoPedido gravado = view.getOrcamentoPedidoDAO().get(String.valueOf(codigo));
        assertEquals("CONSUMIDOR FINAL", gravado.getCodigo_cliente().getNome());
        // Saving an edit keeps the type at 0.
        assertEquals(0, gravado.getTipo_orcamento_pedido().getCodigo());
        assertEquals(1, contar("SELECT COUNT(*) FROM ORCAMENTO_PEDIDO WHERE CODIGO = ? AND CODIGO_TRANSPORTADOR IS NULL", codigo));
        assertValor("50", gravado.getValor_subtotal());
        assertValor("5", gravado.getValor_descontos());
        assertValor("50", gravado.getValor_total());
        // There are still two lines, so the edit rewrote the lines without adding copies.
        assertEquals(2, contar("SELECT COUNT(*) FROM ORCAMENTO_PEDIDO_ITEM WHERE CODIGO_ORCAMENTO_PEDIDO = ?", codigo));
        assertValor("3", (java.math.BigDecimal) valor("SELECT QUANTIDADE FROM ORCAMENTO_PEDIDO_ITEM WHERE CODIGO_ORCAMENTO_PEDIDO = ? AND ITEM = 1", codigo));
        assertValor("50", naEdt(() -> (java.math.BigDecimal) view.getTabela().getValueAt(linhaDo(view, codigo), 4)));

        // A type 6 document is refused by alterar with a message, and no editor opens.
        int cancelado = criarDocumento(6, "CANCELADO", 1, 1);
        selecionar(view, cancelado);
        depois(view::alterar);
        assertEquals("Documento inválido para edição! Tipo: cancelado. ", ok());
    }

    @Test
    void duplicarCopiaCabecalhoEItensEAbreACopia() {
        // The items come to 59,80 + 7,50 = 67,30, the subtotal the copy's editor shows.
        int codigo = criarDocumento(2, "PEDIDO", 4, 2, 1, 3);
        OrcamentoPedidoView view = abrirLista();
        selecionar(view, codigo);

        depois(view::duplicar);
        // The question names the source code. Answering yes creates the copy, reports it, and then
        // opens the copy in the editor.
        assertEquals("Deseja realmente duplicar o registro " + codigo + " ?", responder(JOptionPane.YES_OPTION));
        assertEquals("Registro duplicado!", ok());
        OrcamentoPedidoGUI editor = esperarJanela(OrcamentoPedidoGUI.class);

        int copia = contar("SELECT MAX(CODIGO) FROM ORCAMENTO_PEDIDO");
        // The editor holds the copy, which has the new highest code, not the source document.
        assertEquals(copia, ((OrcamentoPedido) campo(editor, "orcamentoPedido")).getCodigo());
        assertEquals("67,30", rotulo(editor, "valor_subtotal"));
        assertEquals(2, naEdt(() -> ((JTable) campo(editor, "tabelaItens")).getRowCount()));
        // The copy starts as type 0 even though the source is type 2.
        assertEquals(0, contar("SELECT TIPO_ORCAMENTO_PEDIDO FROM ORCAMENTO_PEDIDO WHERE CODIGO = ?", copia));
        assertEquals(2, contar("SELECT COUNT(*) FROM ORCAMENTO_PEDIDO_ITEM WHERE CODIGO_ORCAMENTO_PEDIDO = ?", copia));
        // Exactly one pair of documents matches on both total and client, so these header values
        // were carried over to the copy.
        assertEquals(1, contar("SELECT COUNT(*) FROM ORCAMENTO_PEDIDO A JOIN ORCAMENTO_PEDIDO B ON A.VALOR_TOTAL = B.VALOR_TOTAL AND A.CODIGO_CLIENTE = B.CODIGO_CLIENTE WHERE A.CODIGO = ? AND B.CODIGO = ?", codigo, copia));
        clicar(editor, "fechar");
    }

    @Test
    void totaisSeguemItensDescontosFreteEParcelas() {
        OrcamentoPedidoView view = abrirLista();
        OrcamentoPedidoGUI editor = abrir(view::novo);
        // The two lines are 120,00 and 2 × 15,00, which gives the 150,00 subtotal.
        adicionar(editor, 2, "1");
        adicionar(editor, 0, "2");
        assertEquals("150,00", rotulo(editor, "valor_subtotal"));

        naEdt(() -> ((JTable) campo(editor, "tabelaItens")).getModel().setValueAt("20,00", 0, 4));
        assertEquals("100,00", naEdt(() -> ((JTable) campo(editor, "tabelaItens")).getModel().getValueAt(0, 5)));
        texto(editor, "valor_descontos", "10,00");
        texto(editor, "valor_frete", "20,00");
        texto(editor, "parcelas", "3");

        // The subtotal is 100 + 30 = 130. The total is 130 − 10 + 20 = 140. Three instalments of
        // 140 / 3 = 46,666… are shown rounded to 46,67.
        assertEquals("130,00", rotulo(editor, "valor_subtotal"));
        assertEquals("140,00", rotulo(editor, "valor_total"));
        assertEquals("46,67", rotulo(editor, "valor_parcelas"));

        naEdt(() -> ((JTable) campo(editor, "tabelaItens")).setRowSelectionInterval(0, 0));
        clicar(editor, "remover");
        assertEquals("30,00", rotulo(editor, "valor_subtotal"));
        assertEquals("40,00", rotulo(editor, "valor_total"));
        clicar(editor, "fechar");
    }

    @Test
    void documentoSemClienteOuSemItemNaoEGravado() {
        int antes = contar("SELECT COUNT(*) FROM ORCAMENTO_PEDIDO");
        OrcamentoPedidoView view = abrirLista();
        OrcamentoPedidoGUI editor = abrir(view::novo);
        // With no client chosen, confirm stops at the client check before any item check.
        adicionar(editor, 1, "1");

        depois(() -> ((JButton) campo(editor, "confirmar")).doClick());
        assertEquals("Por favor selecione um cliente!", ok());

        // Choosing index 0 clears the client error. Removing the only line then makes the item
        // check the next failure.
        naEdt(() -> ((JComboBox<?>) campo(editor, "cliente")).setSelectedIndex(0));
        naEdt(() -> ((JTable) campo(editor, "tabelaItens")).setRowSelectionInterval(0, 0));
        clicar(editor, "remover");
        depois(() -> ((JButton) campo(editor, "confirmar")).doClick());
        assertEquals("Por favor adicione ao menos um item!", ok());

        // Both failures leave the editor open and write no document.
        assertTrue(naEdt(editor::isDisplayable));
        assertEquals(antes, contar("SELECT COUNT(*) FROM ORCAMENTO_PEDIDO"));
        clicar(editor, "fechar");
    }
}
