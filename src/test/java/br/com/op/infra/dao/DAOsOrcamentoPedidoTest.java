/*
 * Runs the public methods of the quote/order, item and payment-link DAOs against the test
 * database. Each test builds its documents with criarDocumento or direct SQL, calls the DAO, and
 * reads the result back through the DAO or a query. After every test semErros fails the run if any
 * DAO opened an error window, and the last test does so on purpose and checks the titles.
 */
package br.com.op.infra.dao;

import br.com.financeiro.infra.beans.TituloFinanceiro;
import br.com.op.infra.beans.OrcamentoPedido;
import br.com.op.infra.beans.OrcamentoPedidoFinanceiro;
import br.com.op.infra.beans.OrcamentoPedidoItem;
import br.com.op.infra.beans.TipoOrcamentoPedido;
import br.com.systech.classes.dao.ClienteDAO;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import static br.com.op.Telas.*;
import static org.junit.jupiter.api.Assertions.*;

/**
 * Os métodos públicos dos três DAOs dados, contra o esquema.
 */
class DAOsOrcamentoPedidoTest {

    /**
     * JUnit creates a new instance for each test by default, so each test gets fresh DAOs.
     */
    private final OrcamentoPedidoDAO dao = new OrcamentoPedidoDAO();
    private final OrcamentoPedidoItemDAO itemDAO = new OrcamentoPedidoItemDAO();
    private final OrcamentoPedidoFinanceiroDAO financeiroDAO = new OrcamentoPedidoFinanceiroDAO();

    @AfterEach
    void semJanelasDeErro() {
        // DAO failures show an error window instead of throwing, so this is where a hidden failure
        // shows up.
        semErros();
    }

    private static int novoTitulo() {
        // Takes the highest code right after the insert as the new title's code.
        executar("INSERT INTO TITULO_FINANCEIRO (TIPO_FINANCEIRO, STATUS_FINANCEIRO, CODIGO_EMPRESA, VALOR_TOTAL_BRUTO) VALUES ('RECEITA', 'ABERTO', 1, 10)");
        return contar("SELECT MAX(CODIGO) FROM TITULO_FINANCEIRO");
    }

    @Test
    void orcamentoPedidoDAO() {
        // Product 2 with quantity 2; the total of 30 checked below puts product 2 at 15 per unit
        // in this database.
        int codigo = criarDocumento(2, "PEDIDO", 2, 2);
        OrcamentoPedido lido = dao.get(String.valueOf(codigo));
        assertEquals("MARIA DA SILVA", lido.getCodigo_cliente().getNome());
        assertEquals("ADMINISTRADOR", lido.getCodigo_funcionario().getNome());
        assertEquals("LOJA MODELO COMERCIO LTDA", lido.getCodigo_empresa().getRazao_social());
        assertEquals("DINHEIRO", lido.getCodigo_tipo_pagamento().getDescricao());
        assertEquals(new TipoOrcamentoPedido(2, "PEDIDO"), lido.getTipo_orcamento_pedido());
        assertNull(lido.getCodigo_transportador());
        assertNull(lido.getCodigo_titulo_financeiro());
        assertValor("30", lido.getValor_total());

        // inserir grava todas as colunas, com o transportador.
        lido.setCodigo_transportador(new ClienteDAO().get("3"));
        lido.setDados_adicionais("ENTREGAR PELA MANHÃ");
        // inserir writes a new row from the object, so the copy gets a new code, which must be the
        // highest in the table.
        assertTrue(dao.inserir(lido));
        int inserido = dao.getUltimoCodigo();
        assertEquals(contar("SELECT MAX(CODIGO) FROM ORCAMENTO_PEDIDO"), inserido);
        OrcamentoPedido copia = dao.get(String.valueOf(inserido));
        assertEquals("TRANSPORTADORA RAPIDA LTDA", copia.getCodigo_transportador().getNome());
        assertEquals("ENTREGAR PELA MANHÃ", copia.getDados_adicionais());

        // alterar
        copia.setValor_frete(new BigDecimal("7.50"));
        copia.setCodigo_transportador(null);
        assertTrue(dao.alterar(copia));
        assertValor("7.50", dao.get(String.valueOf(inserido)).getValor_frete());
        assertNull(dao.get(String.valueOf(inserido)).getCodigo_transportador());

        // listar e listarFiltro(codigo)
        assertTrue(dao.listar().stream().anyMatch(o -> o.getCodigo() == inserido));
        List<OrcamentoPedido> porCodigo = dao.listarFiltro(String.valueOf(codigo));
        assertEquals(1, porCodigo.size());
        assertEquals("MARIA DA SILVA", porCodigo.get(0).getCodigo_cliente().getNome());
        // LocalDate.toString gives yyyy-MM-dd, so both period ends are today at midnight and the
        // document created today must be found.
        String hoje = LocalDate.now() + " 00:00:00";
        assertEquals(1, dao.listarFiltro(hoje, hoje, String.valueOf(codigo)).size());

        // duplicar: tipo 0, funcionário dado, sem título nem motivo.
        executar("UPDATE ORCAMENTO_PEDIDO SET MOTIVO = 'X' WHERE CODIGO = ?", codigo);
        assertTrue(dao.duplicar(String.valueOf(codigo), 1));
        OrcamentoPedido duplicado = dao.get(String.valueOf(dao.getUltimoCodigo()));
        assertNotEquals(codigo, duplicado.getCodigo());
        assertEquals(0, duplicado.getTipo_orcamento_pedido().getCodigo());
        assertNull(duplicado.getMotivo());
        assertValor("30", duplicado.getValor_subtotal());

        // processar, alterarTipoOrcamentoPedido, alterarFinanceiroFatura
        lido.setTipo_orcamento_pedido(new TipoOrcamentoPedido(6, "CANCELADO"));
        lido.setData_saida(LocalDateTime.of(2026, 1, 2, 3, 4, 5));
        lido.setData_cancelamento(LocalDateTime.of(2026, 1, 3, 4, 5, 6));
        lido.setMotivo("DESISTÊNCIA");
        assertTrue(dao.processar(lido));
        OrcamentoPedido processado = dao.get(String.valueOf(codigo));
        assertEquals(6, processado.getTipo_orcamento_pedido().getCodigo());
        assertEquals(LocalDateTime.of(2026, 1, 2, 3, 4, 5), processado.getData_saida());
        assertEquals(LocalDateTime.of(2026, 1, 3, 4, 5, 6), processado.getData_cancelamento());
        assertEquals("DESISTÊNCIA", processado.getMotivo());

        processado.setTipo_orcamento_pedido(new TipoOrcamentoPedido(4, "ENVIADO"));
        assertTrue(dao.alterarTipoOrcamentoPedido(processado));
        assertEquals("ENVIADO", dao.get(String.valueOf(codigo)).getTipo_orcamento_pedido().getDescricao());

        TituloFinanceiro titulo = new TituloFinanceiro();
        titulo.setCodigo(novoTitulo());
        processado.setCodigo_titulo_financeiro(titulo);
        // Linking a title and then passing null must clear the link again.
        assertTrue(dao.alterarFinanceiroFatura(processado));
        assertEquals(titulo.getCodigo(), dao.get(String.valueOf(codigo)).getCodigo_titulo_financeiro().getCodigo());
        processado.setCodigo_titulo_financeiro(null);
        assertTrue(dao.alterarFinanceiroFatura(processado));
        assertNull(dao.get(String.valueOf(codigo)).getCodigo_titulo_financeiro());

        // getValorParcial: zero sem pagamentos, a soma com eles.
        assertValor("0", dao.getValorParcial(processado));
        // Two payments of 10 and 5.5 make the partial value 15.5, against zero before any payment.
        executar("INSERT INTO ORCAMENTO_PEDIDO_FINANCEIRO (CODIGO_ORCAMENTO_PEDIDO, VALOR_PAGO) VALUES (?, 10), (?, 5.5)", codigo, codigo);
        assertValor("15.5", dao.getValorParcial(processado));

        // excluir
        assertTrue(dao.excluir(String.valueOf(inserido)));
        assertNull(dao.get(String.valueOf(inserido)));
    }

    @Test
    void orcamentoPedidoItemDAO() {
        // Products 1 and 3 with quantities 2 and 1; the first line's total of 5.00 puts product 1
        // at 2.50 per unit.
        int origem = criarDocumento(0, "ORÇAMENTO", 1, 2, 3, 1);
        List<OrcamentoPedidoItem> itens = itemDAO.listarPorOrcamentoPedido(String.valueOf(origem));
        assertEquals(2, itens.size());
        OrcamentoPedidoItem item = itens.get(0);
        assertEquals("CANETA AZUL", item.getCodigo_produto().getDescricao());
        assertEquals(origem, item.getCodigo_orcamento_pedido().getCodigo());
        assertTrue(item.isStatus());
        assertValor("5.00", item.getVlr_total());

        // inserir, getUltimoCodigo, get
        item.setItem(3);
        item.setStatus(false);
        assertTrue(itemDAO.inserir(item));
        int novo = itemDAO.getUltimoCodigo();
        OrcamentoPedidoItem lido = itemDAO.get(String.valueOf(novo));
        assertEquals(3, lido.getItem());
        assertFalse(lido.isStatus());
        // The stored date is compared without nanoseconds, which the database does not keep.
        assertEquals(item.getData().withNano(0), lido.getData());

        // alterar
        lido.setQuantidade(new BigDecimal("9"));
        assertTrue(itemDAO.alterar(lido));
        assertValor("9", itemDAO.listarFiltro(String.valueOf(novo)).get(0).getQuantidade());
        assertTrue(itemDAO.listar().stream().anyMatch(i -> i.getCodigo() == novo));

        // duplicar para outro documento
        int destino = criarDocumento(0, "ORÇAMENTO");
        assertTrue(itemDAO.duplicar(destino, origem));
        assertEquals(List.of(1, 2, 3), itemDAO.listarPorOrcamentoPedido(String.valueOf(destino)).stream()
                .map(OrcamentoPedidoItem::getItem).sorted().collect(Collectors.toList()));

        // excluir e excluirItensPorOrcamentoPedido
        assertTrue(itemDAO.excluir(String.valueOf(novo)));
        assertNull(itemDAO.get(String.valueOf(novo)));
        assertTrue(itemDAO.excluirItensPorOrcamentoPedido(String.valueOf(destino)));
        assertTrue(itemDAO.listarPorOrcamentoPedido(String.valueOf(destino)).isEmpty());
    }

    @Test
    void orcamentoPedidoFinanceiroDAO() {
        int codigo = criarDocumento(2, "PEDIDO", 1, 4);
        OrcamentoPedido orcamentoPedido = dao.get(String.valueOf(codigo));
        TituloFinanceiro titulo = new TituloFinanceiro();
        titulo.setCodigo(novoTitulo());

        OrcamentoPedidoFinanceiro vinculo = new OrcamentoPedidoFinanceiro();
        vinculo.setCodigo_titulo_financeiro(titulo);
        vinculo.setCodigo_orcamento_pedido(orcamentoPedido);
        // A fixed timestamp with whole seconds, so it can be compared exactly after the round
        // trip.
        vinculo.setData_emissao(LocalDateTime.of(2026, 5, 6, 7, 8, 9));
        vinculo.setValor_pago(new BigDecimal("4.00"));
        assertTrue(financeiroDAO.inserir(vinculo));

        int codigoVinculo = financeiroDAO.getUltimoCodigo();
        OrcamentoPedidoFinanceiro lido = financeiroDAO.get(String.valueOf(codigoVinculo));
        assertEquals(codigoVinculo, lido.getCodigo());
        assertEquals(titulo.getCodigo(), lido.getCodigo_titulo_financeiro().getCodigo());
        assertEquals(codigo, lido.getCodigo_orcamento_pedido().getCodigo());
        assertEquals(LocalDateTime.of(2026, 5, 6, 7, 8, 9), lido.getData_emissao());
        assertTrue(financeiroDAO.listar().stream().anyMatch(f -> f.getCodigo() == codigoVinculo));
        assertEquals(titulo.getCodigo(), financeiroDAO.listarFinanceirosPorOrcamentoPedido(codigo).get(0).getCodigo_titulo_financeiro().getCodigo());

        // listarFiltro compara o código pelo seu texto.
        List<OrcamentoPedidoFinanceiro> filtrados = financeiroDAO.listarFiltro(String.valueOf(codigoVinculo));
        assertTrue(filtrados.stream().allMatch(f -> String.valueOf(f.getCodigo()).contains(String.valueOf(codigoVinculo))));
        assertTrue(filtrados.stream().anyMatch(f -> f.getCodigo() == codigoVinculo));

        // The duplicate is a second link to the same document, and deleting the newest link brings
        // the count back to 1.
        assertTrue(financeiroDAO.duplicar(String.valueOf(codigoVinculo)));
        assertEquals(2, financeiroDAO.listarFinanceirosPorOrcamentoPedido(codigo).size());
        assertTrue(financeiroDAO.excluir(String.valueOf(financeiroDAO.getUltimoCodigo())));
        assertEquals(1, financeiroDAO.listarFinanceirosPorOrcamentoPedido(codigo).size());
    }

    @Test
    void alterarDoVinculoFinanceiroGravaALinhaDoCodigo() {
        int codigo = criarDocumento(2, "PEDIDO", 1, 4);
        // Both links are inserted in one statement, so the second has the highest code and the
        // first is taken as one less.
        executar("INSERT INTO ORCAMENTO_PEDIDO_FINANCEIRO (CODIGO_ORCAMENTO_PEDIDO, VALOR_PAGO) VALUES (?, 1), (?, 2)", codigo, codigo);
        int segundo = financeiroDAO.getUltimoCodigo();
        OrcamentoPedidoFinanceiro vinculo = financeiroDAO.get(String.valueOf(segundo));
        vinculo.setValor_pago(new BigDecimal("8.25"));

        assertTrue(financeiroDAO.alterar(vinculo));

        assertValor("8.25", financeiroDAO.get(String.valueOf(segundo)).getValor_pago());
        // The other link must keep its value of 1, showing alterar wrote only the row with that
        // code.
        assertValor("1", financeiroDAO.get(String.valueOf(segundo - 1)).getValor_pago());
    }

    @Test
    void semConexaoNaPrimeiraChamadaOsDAOsMostramOErroEDevolvemFalha() {
        String banco = System.getProperty("banco.nome");
        // Points the connection at a database that does not exist, so the first call of each DAO
        // fails; the finally block puts the name back for the other tests.
        System.setProperty("banco.nome", "banco_inexistente");
        try {
            assertFalse(new OrcamentoPedidoDAO().inserir(new OrcamentoPedido()));
            assertFalse(new OrcamentoPedidoItemDAO().alterar(new OrcamentoPedidoItem()));
            assertFalse(new OrcamentoPedidoFinanceiroDAO().inserir(new OrcamentoPedidoFinanceiro()));
        } finally {
            System.setProperty("banco.nome", banco);
        }
        // Each failed call opened an error window titled with its operation, so the titles show in
        // the order of the calls.
        assertEquals(List.of("Erro ao inserir", "Erro ao alterar", "Erro ao inserir"), fecharErros());
    }
}
