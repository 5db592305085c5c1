/*
 * Persists financial titles in TITULO_FINANCEIRO. It can insert one and return its generated key,
 * read one with either its own columns only or its linked records too, or delete one together with
 * its links and entries in a single transaction. Each method opens its own connection, keeps it
 * and its statement in the instance fields, and closes both in finally. Database errors are shown
 * in an error view and become 0, null or false instead of being thrown. Dates travel as
 * "yyyy-MM-dd HH:mm:ss" text in both directions.
 */
package br.com.financeiro.infra.dao;

import br.com.biblioteca.BibliotecaDAO;
import br.com.biblioteca.BibliotecaDatas;
import br.com.financeiro.infra.beans.Natureza;
import br.com.financeiro.infra.beans.PlanoConta;
import br.com.financeiro.infra.beans.TituloFinanceiro;
import br.com.financeiro.infra.beans.enums.StatusFinanceiro;
import br.com.financeiro.infra.beans.enums.TipoFinanceiro;
import br.com.systech.classes.beans.enuns.Mensagem;
import br.com.systech.classes.configuracao.ConexaoBanco;
import br.com.systech.classes.dao.ClienteDAO;
import br.com.systech.classes.dao.EmpresaDAO;
import br.com.systech.classes.dao.UsuarioDAO;
import br.com.systech.classes.error.ErrorController;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class TituloFinanceiroDAO {

    /**
     * Every method overwrites these fields, so one instance holds only the last call's connection
     * and statement.
     */
    private Connection conexao;
    private PreparedStatement statment;

    /**
     * Grava o título e retorna o código gerado, ou 0 quando não foi gravado.
     */
    public int inserirFinanceiroFatura(TituloFinanceiro titulofinanceiro) {
        try {
            conexao = ConexaoBanco.conexao();
            // There are 27 columns and createQuestionParams(27) gives 27 placeholders. The set
            // calls below must follow this column order exactly, so a new column changes all three
            // places.
            String sql = "INSERT INTO TITULO_FINANCEIRO (TIPO_FINANCEIRO, STATUS_FINANCEIRO, CODIGO_EMPRESA, CODIGO_CLIENTE_FORNECEDOR, CODIGO_PLANO_CONTA, CODIGO_NATUREZA, "
                    + "CODIGO_CONTA_ORIGEM, CODIGO_CONTA_DESTINO, CODIGO_TIPO_PAGAMENTO, CODIGO_USUARIO, ACRESCIMO, DESCONTO, JUROS, MULTA, IMPOSTO, TAXA, "
                    + "VALOR_TOTAL_BRUTO, VALOR_TOTAL_LIQUIDO, VALOR_QUITACAO, DATA_EMISSAO, DATA_VENCIMENTO, DATA_QUITACAO, DIAS_VENCIDOS, "
                    + "TITULO_AUTOMATICO, TITULO_PROTEGIDO, TITULO_CAIXA, OBSERVACAO) VALUES (" + BibliotecaDAO.createQuestionParams(27) + ");";
            // RETURN_GENERATED_KEYS makes the driver expose the new row's generated key after
            // executeUpdate.
            statment = conexao.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
            int index = 1;
            // Enums are stored by name() and read back with valueOf in consultar. A null type or
            // status throws NullPointerException, which the catch does not handle.
            statment.setString(index++, titulofinanceiro.getTipo_financeiro().name());
            statment.setString(index++, titulofinanceiro.getStatus_financeiro().name());
            // Company, account plan and nature are required here, since their codes are read
            // without a null check.
            statment.setInt(index++, titulofinanceiro.getCodigo_empresa().getCodigo());
            // Customer or supplier, both accounts, payment type and user are optional. Each binds
            // its code as text, or null. The user's value comes from getId rather than getCodigo.
            statment.setString(index++, titulofinanceiro.getCodigo_cliente_fornecedor() != null ? String.valueOf(titulofinanceiro.getCodigo_cliente_fornecedor().getCodigo()) : null);
            statment.setInt(index++, titulofinanceiro.getCodigo_plano_conta().getCodigo());
            statment.setInt(index++, titulofinanceiro.getCodigo_natureza().getCodigo());
            statment.setString(index++, titulofinanceiro.getCodigo_conta_origem() != null ? String.valueOf(titulofinanceiro.getCodigo_conta_origem().getCodigo()) : null);
            statment.setString(index++, titulofinanceiro.getCodigo_conta_destino() != null ? String.valueOf(titulofinanceiro.getCodigo_conta_destino().getCodigo()) : null);
            statment.setString(index++, titulofinanceiro.getCodigo_tipo_pagamento() != null ? String.valueOf(titulofinanceiro.getCodigo_tipo_pagamento().getCodigo()) : null);
            statment.setString(index++, titulofinanceiro.getCodigo_usuario() != null ? String.valueOf(titulofinanceiro.getCodigo_usuario().getId()) : null);
            // The monetary fields are bound as they are in the bean, with no defaults applied.
            statment.setBigDecimal(index++, titulofinanceiro.getAcrescimo());
            statment.setBigDecimal(index++, titulofinanceiro.getDesconto());
            statment.setBigDecimal(index++, titulofinanceiro.getJuros());
            statment.setBigDecimal(index++, titulofinanceiro.getMulta());
            statment.setBigDecimal(index++, titulofinanceiro.getImposto());
            statment.setBigDecimal(index++, titulofinanceiro.getTaxa());
            statment.setBigDecimal(index++, titulofinanceiro.getValor_total_bruto());
            statment.setBigDecimal(index++, titulofinanceiro.getValor_total_liquido());
            statment.setBigDecimal(index++, titulofinanceiro.getValor_quitacao());
            // BibliotecaDatas.format returns null for a null date. So a title without, for
            // example, a settlement date passes null for that column.
            statment.setString(index++, BibliotecaDatas.format(titulofinanceiro.getData_emissao(), "yyyy-MM-dd HH:mm:ss"));
            statment.setString(index++, BibliotecaDatas.format(titulofinanceiro.getData_vencimento(), "yyyy-MM-dd HH:mm:ss"));
            statment.setString(index++, BibliotecaDatas.format(titulofinanceiro.getData_quitacao(), "yyyy-MM-dd HH:mm:ss"));
            // An int field, so it binds 0 when it was never set.
            statment.setInt(index++, titulofinanceiro.getDias_vencidos());
            statment.setBoolean(index++, titulofinanceiro.isTitulo_automatico());
            statment.setBoolean(index++, titulofinanceiro.isTitulo_protegido());
            statment.setBoolean(index++, titulofinanceiro.isTitulo_caixa());
            statment.setString(index++, titulofinanceiro.getObservacao());
            statment.executeUpdate();

            // try-with-resources closes the key set before finally closes the statement and
            // connection.
            try (ResultSet generatedKeys = statment.getGeneratedKeys()) {
                if (generatedKeys.next()) {
                    // The first column of the first key row is the new title's code.
                    return generatedKeys.getInt(1);
                }
                // Thrown into the catch below, so an insert that returns no key is reported with
                // the insert error message and returns 0.
                throw new SQLException("O título não retornou o código gerado.");
            }
        } catch (ClassNotFoundException | SQLException ex) {
            ErrorController.getViewError(ex, Mensagem.ERRO_INSERIR.toString(),
                    Mensagem.ERRO_INSERIR_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
            // 0 is the failure value. getSimples and getComplementar return null for 0 without
            // querying.
            return 0;
        } finally {
            try {
                if (conexao != null) conexao.close();
                if (statment != null) statment.close();
            } catch (SQLException ex) {
                ErrorController.getViewError(ex, Mensagem.ERRO_CONEXAO.toString(),
                        Mensagem.ERRO_CONEXAO_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
            }
        }
    }

    public TituloFinanceiro get(String codigo) {
        // Takes the code as text and always loads the linked records as well.
        return consultar(codigo, true);
    }

    /**
     * Só os valores, as datas e a situação do título; 0 dá null.
     */
    public TituloFinanceiro getSimples(int codigo) {
        // Passes completo = false, so company, customer, accounts, payment type and user stay
        // null.
        return codigo == 0 ? null : consultar(String.valueOf(codigo), false);
    }

    /**
     * O título com o cliente, as contas e os demais cadastros ligados; 0 dá null.
     */
    public TituloFinanceiro getComplementar(int codigo) {
        // Same lookup as get, but a code of 0 returns null without opening a connection.
        return codigo == 0 ? null : consultar(String.valueOf(codigo), true);
    }

    /**
     * Exclui o título com os seus vínculos a orçamentos/pedidos e os seus lançamentos, tudo ou
     * nada.
     */
    public boolean excluir(String codigo) {
        try {
            conexao = ConexaoBanco.conexao();
            // With autocommit off, the three deletes are committed or rolled back as one unit.
            conexao.setAutoCommit(false);
            // The link and entry rows that point at the title are deleted before the title itself.
            for (String sql : new String[]{
                "DELETE FROM ORCAMENTO_PEDIDO_FINANCEIRO WHERE CODIGO_TITULO_FINANCEIRO = ?;",
                "DELETE FROM LANCAMENTO_FINANCEIRO WHERE CODIGO_TITULO_FINANCEIRO = ?;",
                "DELETE FROM TITULO_FINANCEIRO WHERE CODIGO = ?;"}) {
                statment = conexao.prepareStatement(sql);
                statment.setString(1, codigo);
                statment.executeUpdate();
                // Each statement is closed before the next is prepared. The field keeps the last
                // one, which finally closes again, and a second close has no effect on a JDBC
                // statement.
                statment.close();
            }
            // Reached only when all three deletes ran. Deleting zero rows is not an error, so an
            // unknown code still returns true.
            conexao.commit();
            return true;
        } catch (ClassNotFoundException | SQLException ex) {
            if (conexao != null) {
                try {
                    // Undoes any deletes that ran before the failure.
                    conexao.rollback();
                } catch (SQLException rollbackException) {
                    // A failed rollback is only printed. The original error is still shown below.
                    rollbackException.printStackTrace();
                }
            }
            ErrorController.getViewError(ex, Mensagem.ERRO_EXCLUIR.toString(),
                    Mensagem.ERRO_EXCLUIR_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
            return false;
        } finally {
            try {
                if (conexao != null) conexao.close();
                if (statment != null) statment.close();
            } catch (SQLException ex) {
                ErrorController.getViewError(ex, Mensagem.ERRO_CONEXAO.toString(),
                        Mensagem.ERRO_CONEXAO_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
            }
        }
    }

    /**
     * Retorna null quando nenhum título tem o código.
     */
    private TituloFinanceiro consultar(String codigo, boolean completo) {
        try {
            conexao = ConexaoBanco.conexao();
            // The code is bound as text, and SELECT * gives access to every column used below.
            statment = conexao.prepareStatement("SELECT * FROM TITULO_FINANCEIRO WHERE CODIGO = ?");
            statment.setString(1, codigo);
            ResultSet rs = statment.executeQuery();
            if (!rs.next()) {
                // No matching row gives null. The finally block still closes the connection.
                return null;
            }
            TituloFinanceiro titulofinanceiro = new TituloFinanceiro();
            titulofinanceiro.setCodigo(rs.getInt("CODIGO"));
            // Text that is not a constant name throws IllegalArgumentException, which the catch
            // here does not handle.
            titulofinanceiro.setTipo_financeiro(TipoFinanceiro.valueOf(rs.getString("TIPO_FINANCEIRO")));
            titulofinanceiro.setStatus_financeiro(StatusFinanceiro.valueOf(rs.getString("STATUS_FINANCEIRO")));
            // Plan and nature carry only their codes, in both the simple and the complete mode.
            titulofinanceiro.setCodigo_plano_conta(new PlanoConta(rs.getInt("CODIGO_PLANO_CONTA")));
            titulofinanceiro.setCodigo_natureza(new Natureza(rs.getInt("CODIGO_NATUREZA")));
            titulofinanceiro.setAcrescimo(rs.getBigDecimal("ACRESCIMO"));
            titulofinanceiro.setDesconto(rs.getBigDecimal("DESCONTO"));
            titulofinanceiro.setJuros(rs.getBigDecimal("JUROS"));
            titulofinanceiro.setMulta(rs.getBigDecimal("MULTA"));
            titulofinanceiro.setImposto(rs.getBigDecimal("IMPOSTO"));
            titulofinanceiro.setTaxa(rs.getBigDecimal("TAXA"));
            titulofinanceiro.setValor_total_bruto(rs.getBigDecimal("VALOR_TOTAL_BRUTO"));
            titulofinanceiro.setValor_total_liquido(rs.getBigDecimal("VALOR_TOTAL_LIQUIDO"));
            titulofinanceiro.setValor_quitacao(rs.getBigDecimal("VALOR_QUITACAO"));
            // substring(0, 19) keeps exactly "yyyy-MM-dd HH:mm:ss" and drops anything after it,
            // such as a trailing ".0" fraction. Text shorter than 19 characters throws
            // StringIndexOutOfBoundsException.
            titulofinanceiro.setData_emissao(rs.getString("DATA_EMISSAO") != null ? BibliotecaDatas.parseWithTime(rs.getString("DATA_EMISSAO").substring(0, 19), "yyyy-MM-dd HH:mm:ss") : null);
            titulofinanceiro.setData_vencimento(rs.getString("DATA_VENCIMENTO") != null ? BibliotecaDatas.parseWithTime(rs.getString("DATA_VENCIMENTO").substring(0, 19), "yyyy-MM-dd HH:mm:ss") : null);
            titulofinanceiro.setData_quitacao(rs.getString("DATA_QUITACAO") != null ? BibliotecaDatas.parseWithTime(rs.getString("DATA_QUITACAO").substring(0, 19), "yyyy-MM-dd HH:mm:ss") : null);
            // getInt returns 0 for SQL NULL.
            titulofinanceiro.setDias_vencidos(rs.getInt("DIAS_VENCIDOS"));
            // getBoolean returns false for SQL NULL, so a missing flag reads as false.
            titulofinanceiro.setTitulo_automatico(rs.getBoolean("TITULO_AUTOMATICO"));
            titulofinanceiro.setTitulo_protegido(rs.getBoolean("TITULO_PROTEGIDO"));
            titulofinanceiro.setTitulo_caixa(rs.getBoolean("TITULO_CAIXA"));
            titulofinanceiro.setObservacao(rs.getString("OBSERVACAO"));

            // Each linked record is fetched through its own DAO, and each fetch opens its own
            // connection while this result set is still open.
            if (completo) {
                ClienteDAO clienteDAO = new ClienteDAO();
                ContaDAO contaDAO = new ContaDAO();
                // Every foreign code is read as text and passed to that DAO's get. ContaDAO and
                // TipoPagamentoDAO return null when no row matches.
                titulofinanceiro.setCodigo_empresa(new EmpresaDAO().get(rs.getString("CODIGO_EMPRESA")));
                titulofinanceiro.setCodigo_cliente_fornecedor(clienteDAO.get(rs.getString("CODIGO_CLIENTE_FORNECEDOR")));
                titulofinanceiro.setCodigo_conta_origem(contaDAO.get(rs.getString("CODIGO_CONTA_ORIGEM")));
                titulofinanceiro.setCodigo_conta_destino(contaDAO.get(rs.getString("CODIGO_CONTA_DESTINO")));
                // TipoPagamentoDAO needs a ClienteDAO in its constructor, so the one created above
                // is reused.
                titulofinanceiro.setCodigo_tipo_pagamento(new TipoPagamentoDAO(clienteDAO).get(rs.getString("CODIGO_TIPO_PAGAMENTO")));
                titulofinanceiro.setCodigo_usuario(new UsuarioDAO().get(rs.getString("CODIGO_USUARIO")));
            }
            return titulofinanceiro;
        } catch (ClassNotFoundException | SQLException ex) {
            ErrorController.getViewError(ex, Mensagem.ERRO_OBTER.toString(),
                    Mensagem.ERRO_OBTER_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
            // An error returns null, the same as a missing title, so callers cannot tell the two
            // cases apart.
            return null;
        } finally {
            try {
                // Runs on every path, including the early null return and the normal return.
                if (conexao != null) conexao.close();
                if (statment != null) statment.close();
            } catch (SQLException ex) {
                ErrorController.getViewError(ex, Mensagem.ERRO_CONEXAO.toString(),
                        Mensagem.ERRO_CONEXAO_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
            }
        }
    }
}
