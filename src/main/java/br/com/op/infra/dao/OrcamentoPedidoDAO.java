/*
 * Reads and writes rows of the ORCAMENTO_PEDIDO table as OrcamentoPedido objects, and sums
 * payments from ORCAMENTO_PEDIDO_FINANCEIRO. Every method follows the same path: it takes a new
 * connection from ConexaoBanco, prepares one SQL statement, binds values from the bean or the
 * arguments, runs it, and closes the connection and statement in finally. The connection and
 * statement are kept in two instance fields that each call overwrites, so no call reuses resources
 * from an earlier one. Read methods turn foreign-key columns into objects by calling the empresa,
 * cliente, usuario, tipo de pagamento, tipo de orçamento/pedido and título financeiro DAOs.
 * Class-loading and SQL failures are not thrown: they are shown in an ErrorController dialog and
 * turned into a fallback result, which is false, 0, null, ZERO or the list built so far.
 */
package br.com.op.infra.dao;

import br.com.biblioteca.BibliotecaBigDecimal;
import br.com.biblioteca.BibliotecaDatas;
import br.com.financeiro.infra.dao.TituloFinanceiroDAO;
import br.com.nfe.classes.dao.TipoPagamentoDAO;
import br.com.op.infra.beans.OrcamentoPedido;
import br.com.systech.classes.beans.enuns.Mensagem;
import br.com.systech.classes.configuracao.ConexaoBanco;
import br.com.systech.classes.dao.ClienteDAO;
import br.com.systech.classes.dao.EmpresaDAO;
import br.com.systech.classes.dao.UsuarioDAO;
import br.com.systech.classes.error.ErrorController;
import br.com.systech.classes.interfaces.DAO;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 *
 * Classse OrcamentoPedidoDAO responsável por realizar operações relacionadas a entidade OrcamentoPedido no banco de dados, incluindo
 * operações como inserção, alteração, exclusão e consultas. Implementa a interface DAO para padronização das operações de acesso a
 * dados.
 *
 * Variáveis de instância da classe incluem:
 *
 * conexao: Objeto responsável por gerenciar a conexão com o banco de dados.
 * statment: Objeto PreparedStatement utilizado para executar consultas SQL preparadas.
 * logger: Objeto Logger da classe.
 *
 * Métodos principais da classe OrcamentoPedidoDAO incluem:
 *
 * inserir: Insere um novo orçamento ou pedido no banco de dados.
 * inserirSimplificado: Insere um novo orçamento ou pedido no banco de dados com uma estrutura simplificada.
 * alterar: Atualiza os dados de um orçamento ou pedido existente.
 * excluir: Remove um orçamento ou pedido do banco de dados.
 * get: Obtém um orçamento ou pedido específico com base em seu código.
 * listar: Obtém a lista de todos os orçamentos ou pedidos.
 * listarFiltro: Obtém a lista de orçamentos ou pedidos com base em um código.
 * listarFiltro: Obtém a lista de orçamentos ou pedidos com base em um código e outros critérios.
 * duplicar: Duplica um orçamento ou pedido existente.
 * processar: Processa um orçamento ou pedido.
 * getValorParcial: Obtém o valor parcial de um orçamento ou pedido.
 * getUltimoCodigo: Obtém o último código cadastrado no banco de dados.
 *
 * A classe também trata exceções, exibindo diálogos de erro quando ocorrem exceções durante as
 * operações no banco de dados.
 *
 */
public class OrcamentoPedidoDAO implements DAO<OrcamentoPedido> {

    /**
     * Assigned at the start of every method and closed in that method's finally block, so between
     * calls it holds only a closed connection, or null before the first call.
     */
    private Connection conexao;
    /**
     * Has the same lifetime as conexao: each method prepares its own statement here, and its
     * finally block closes it right after the connection.
     */
    private PreparedStatement statment;
    static Logger logger = LogManager.getLogger(OrcamentoPedidoDAO.class);

    /**
     * Inserts a full order with 14 columns. CODIGO, CODIGO_TITULO_FINANCEIRO, DATA_SAIDA,
     * DATA_CANCELAMENTO and MOTIVO are not written, so they take whatever the table supplies.
     * Empresa, cliente, funcionario, tipo de pagamento and tipo de orçamento/pedido must be
     * non-null, since their getters are dereferenced and a NullPointerException is not caught
     * here.
     */
    @Override
    public boolean inserir(OrcamentoPedido orcamentopedido) {

        try {

            conexao = ConexaoBanco.conexao();

            String sql = "INSERT INTO ORCAMENTO_PEDIDO "
                    + "(CODIGO_EMPRESA, CODIGO_CLIENTE, CODIGO_FUNCIONARIO, CODIGO_TRANSPORTADOR, CODIGO_TIPO_PAGAMENTO, DATA_EMISSAO, VALOR_SUBTOTAL, VALOR_TOTAL, VALOR_DESCONTOS, VALOR_FRETE, VALOR_PARCELAS, PARCELAS, DADOS_ADICIONAIS, TIPO_ORCAMENTO_PEDIDO) "
                    + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);";

            statment = conexao.prepareStatement(sql);

            statment.setInt(1, orcamentopedido.getCodigo_empresa().getCodigo());
            statment.setInt(2, orcamentopedido.getCodigo_cliente().getCodigo());
            statment.setInt(3, orcamentopedido.getCodigo_funcionario().getId());
            // A missing transportador and one with codigo 0 both store SQL NULL; otherwise the
            // code is bound through setString as its decimal text, e.g. 7 becomes "7".
            statment.setString(4, orcamentopedido.getCodigo_transportador() == null || orcamentopedido.getCodigo_transportador().getCodigo() == 0 ? null : String.valueOf(orcamentopedido.getCodigo_transportador().getCodigo()));
            statment.setInt(5, orcamentopedido.getCodigo_tipo_pagamento().getCodigo());
            // The date is stored as text in the yyyy-MM-dd HH:mm:ss pattern; get and the list
            // methods read it back by cutting the column text to these same 19 characters.
            statment.setString(6, BibliotecaDatas.format(orcamentopedido.getData_emissao(), "yyyy-MM-dd HH:mm:ss"));
            statment.setBigDecimal(7, orcamentopedido.getValor_subtotal());
            statment.setBigDecimal(8, orcamentopedido.getValor_total());
            statment.setBigDecimal(9, orcamentopedido.getValor_descontos());
            statment.setBigDecimal(10, orcamentopedido.getValor_frete());
            statment.setBigDecimal(11, orcamentopedido.getValor_parcelas());
            statment.setInt(12, orcamentopedido.getParcelas());
            statment.setString(13, orcamentopedido.getDados_adicionais());
            statment.setInt(14, orcamentopedido.getTipo_orcamento_pedido().getCodigo());

            // The affected-row count is ignored, so true only means that no exception was raised.
            statment.executeUpdate();

            return true;

        } catch (ClassNotFoundException | SQLException ex) {

            // The error is reported to the user here, with the driver message appended; the caller
            // only sees false.
            ErrorController.getViewError(
                    ex,
                    Mensagem.ERRO_INSERIR.toString(),
                    Mensagem.ERRO_INSERIR_MESSAGE.toString() + ex.getMessage(),
                    null).setVisible(true);

            return false;
        } finally {

            // finally runs after both return paths. An error while closing opens a separate
            // connection dialog but does not change the value already returned.
            try {

                if (conexao != null) conexao.close();
                if (statment != null) statment.close();
            } catch (SQLException ex) {

                ErrorController.getViewError(
                        ex,
                        Mensagem.ERRO_CONEXAO.toString(),
                        Mensagem.ERRO_CONEXAO_MESSAGE.toString() + ex.getMessage(),
                        null).setVisible(true);
            }
        }
    }

    /**
     * Creates a row that holds only CODIGO_EMPRESA and returns the key the database generated for
     * it. alterar can later fill the remaining columns, since it updates by this codigo. The
     * method returns 0 when the insert or the key lookup fails, so 0 must not be treated as a
     * valid codigo.
     */
    public int inserirSimplificado(OrcamentoPedido orcamentopedido) {

        try {

            conexao = ConexaoBanco.conexao();

            String sql = "INSERT INTO ORCAMENTO_PEDIDO "
                    + "(CODIGO_EMPRESA) "
                    + "VALUES (?);";

            // RETURN_GENERATED_KEYS is required for getGeneratedKeys below to return the new
            // CODIGO.
            statment = conexao.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);

            statment.setInt(1, orcamentopedido.getCodigo_empresa().getCodigo());

            int affectedRows = statment.executeUpdate();

            // Zero affected rows and a missing key are raised as SQLException so they reach the
            // same catch, dialog and 0 result as driver errors.
            if (affectedRows == 0) {

                throw new SQLException("Creating user failed, no rows affected.");
            }

            // try-with-resources closes the key ResultSet as the value is returned, before finally
            // closes the connection and statement.
            try (ResultSet generatedKeys = statment.getGeneratedKeys()) {

                if (generatedKeys.next()) {

                    return generatedKeys.getInt(1);
                } else {

                    throw new SQLException("Creating user failed, no ID obtained.");
                }
            }
        } catch (ClassNotFoundException | SQLException ex) {

            ErrorController.getViewError(
                    ex,
                    Mensagem.ERRO_INSERIR.toString(),
                    Mensagem.ERRO_INSERIR_MESSAGE.toString() + ex.getMessage(),
                    null).setVisible(true);

            return 0;
        } finally {

            try {

                if (conexao != null) conexao.close();
                if (statment != null) statment.close();
            } catch (SQLException ex) {

                ErrorController.getViewError(
                        ex,
                        Mensagem.ERRO_CONEXAO.toString(),
                        Mensagem.ERRO_CONEXAO_MESSAGE.toString() + ex.getMessage(),
                        null).setVisible(true);
            }
        }
    }

    /**
     * Overwrites the 14 editable columns of the row whose CODIGO equals the bean's codigo, with
     * the same bindings and null rules as inserir. Título financeiro, data de saída, data de
     * cancelamento and motivo are left unchanged. Returns true even when no row matches, because
     * the update count is not checked.
     */
    @Override
    public boolean alterar(OrcamentoPedido orcamentopedido) {

        try {

            conexao = ConexaoBanco.conexao();

            String sql = "UPDATE ORCAMENTO_PEDIDO SET CODIGO_EMPRESA = ?, CODIGO_CLIENTE = ?, CODIGO_FUNCIONARIO = ?, CODIGO_TRANSPORTADOR = ?, CODIGO_TIPO_PAGAMENTO = ?, DATA_EMISSAO = ?, VALOR_SUBTOTAL = ?, VALOR_TOTAL = ?, VALOR_DESCONTOS = ?, VALOR_FRETE = ?, VALOR_PARCELAS = ?, PARCELAS = ?, DADOS_ADICIONAIS = ?, TIPO_ORCAMENTO_PEDIDO = ? "
                    + "WHERE (CODIGO = ?);";

            statment = conexao.prepareStatement(sql);

            statment.setInt(1, orcamentopedido.getCodigo_empresa().getCodigo());
            statment.setInt(2, orcamentopedido.getCodigo_cliente().getCodigo());
            statment.setInt(3, orcamentopedido.getCodigo_funcionario().getId());
            // Same rule as in inserir: no transportador, or one with codigo 0, writes NULL.
            statment.setString(4, orcamentopedido.getCodigo_transportador() == null || orcamentopedido.getCodigo_transportador().getCodigo() == 0 ? null : String.valueOf(orcamentopedido.getCodigo_transportador().getCodigo()));
            statment.setInt(5, orcamentopedido.getCodigo_tipo_pagamento().getCodigo());
            statment.setString(6, BibliotecaDatas.format(orcamentopedido.getData_emissao(), "yyyy-MM-dd HH:mm:ss"));
            statment.setBigDecimal(7, orcamentopedido.getValor_subtotal());
            statment.setBigDecimal(8, orcamentopedido.getValor_total());
            statment.setBigDecimal(9, orcamentopedido.getValor_descontos());
            statment.setBigDecimal(10, orcamentopedido.getValor_frete());
            statment.setBigDecimal(11, orcamentopedido.getValor_parcelas());
            statment.setInt(12, orcamentopedido.getParcelas());
            statment.setString(13, orcamentopedido.getDados_adicionais());
            statment.setInt(14, orcamentopedido.getTipo_orcamento_pedido().getCodigo());
            // Parameter 15 is the WHERE key and must be the codigo of an existing row, such as one
            // returned by inserirSimplificado.
            statment.setInt(15, orcamentopedido.getCodigo());

            statment.executeUpdate();

            return true;

        } catch (ClassNotFoundException | SQLException ex) {

            ErrorController.getViewError(
                    ex,
                    Mensagem.ERRO_ALTERAR.toString(),
                    Mensagem.ERRO_ALTERAR_MESSAGE.toString() + ex.getMessage(),
                    null).setVisible(true);

            return false;
        } finally {

            try {

                if (conexao != null) conexao.close();
                if (statment != null) statment.close();
            } catch (SQLException ex) {

                ErrorController.getViewError(
                        ex,
                        Mensagem.ERRO_CONEXAO.toString(),
                        Mensagem.ERRO_CONEXAO_MESSAGE.toString() + ex.getMessage(),
                        null).setVisible(true);
            }
        }
    }

    /**
     * Deletes the row whose CODIGO equals the given text. Every failure, whatever its cause, is
     * shown under the title for an already-linked record with the driver message as text, and
     * returns false. A codigo that matches no row still returns true.
     */
    public boolean excluir(String codigo) {

        try {

            conexao = ConexaoBanco.conexao();

            String sql = "DELETE FROM ORCAMENTO_PEDIDO WHERE codigo = ?;";

            statment = conexao.prepareStatement(sql);

            statment.setString(1, codigo);
            statment.executeUpdate();

            return true;

        } catch (ClassNotFoundException | SQLException ex) {

            ErrorController.getViewError(
                    ex,
                    "O registro já esta vinculado!",
                    ex.getMessage(), null).setVisible(true);

            return false;
        } finally {

            try {

                if (conexao != null) conexao.close();
                if (statment != null) statment.close();
            } catch (SQLException ex) {

                ErrorController.getViewError(
                        ex,
                        "Erro na conexao",
                        ex.getMessage(), null).setVisible(true);
            }
        }
    }

    /**
     * Loads one full order by codigo. It returns null both when no row matches and when the query
     * fails, so a null result does not tell these cases apart. Each foreign key is resolved
     * through its own DAO, including the full cliente through clienteDAO.get and the título
     * financeiro, neither of which the list methods load.
     */
    @Override
    public OrcamentoPedido get(String codigo) {
        try {

            OrcamentoPedido orcamentopedido = new OrcamentoPedido();

            conexao = ConexaoBanco.conexao();

            String sql = "SELECT * FROM ORCAMENTO_PEDIDO WHERE CODIGO = ? ORDER BY CODIGO";

            statment = conexao.prepareStatement(sql);

            statment.setString(1, codigo);

            ResultSet rs = statment.executeQuery();

            // Only the first row is read; with no row the else branch returns null.
            if (rs.next()) {

                ClienteDAO clienteDAO = new ClienteDAO();
                UsuarioDAO usuarioDAO = new UsuarioDAO();
                EmpresaDAO empresaDAO = new EmpresaDAO();
                TipoPagamentoDAO tipoPagamentoDAO = new TipoPagamentoDAO();
                TipoOrcamentoPedidoDAO tipoOrcamentoPedidoDAO = new TipoOrcamentoPedidoDAO();
                TituloFinanceiroDAO tituloFinanceiroDAO = new TituloFinanceiroDAO();

                orcamentopedido.setCodigo(rs.getInt("CODIGO"));

                orcamentopedido.setCodigo_empresa(empresaDAO.get(rs.getString("CODIGO_EMPRESA")));
                orcamentopedido.setCodigo_cliente(clienteDAO.get(rs.getString("CODIGO_CLIENTE")));
                orcamentopedido.setCodigo_funcionario(usuarioDAO.get(rs.getString("CODIGO_FUNCIONARIO")));
                // The transportador column is read with getInt, so SQL NULL arrives as 0, and
                // getTransportadorPorID receives 0 for an order without one.
                orcamentopedido.setCodigo_transportador(clienteDAO.getTransportadorPorID(rs.getInt("CODIGO_TRANSPORTADOR")));
                orcamentopedido.setCodigo_tipo_pagamento(tipoPagamentoDAO.get(rs.getString("CODIGO_TIPO_PAGAMENTO")));
                // The same holds here: a NULL CODIGO_TITULO_FINANCEIRO is passed to getSimples as
                // 0.
                orcamentopedido.setCodigo_titulo_financeiro(tituloFinanceiroDAO.getSimples(rs.getInt("CODIGO_TITULO_FINANCEIRO")));
                // Each date column is cut to its first 19 characters, the length of yyyy-MM-dd
                // HH:mm:ss (10 for the date, 1 for the space, 8 for the time). This drops any
                // fractional seconds or offset in the column text, and a NULL column gives a null
                // date. Non-null text shorter than 19 characters makes substring throw an
                // exception that the catch does not handle.
                orcamentopedido.setData_emissao(rs.getString("DATA_EMISSAO") != null ? BibliotecaDatas.parseWithTime(rs.getString("DATA_EMISSAO").substring(0, 19), "yyyy-MM-dd HH:mm:ss") : null);
                orcamentopedido.setData_saida(rs.getString("DATA_SAIDA") != null ? BibliotecaDatas.parseWithTime(rs.getString("DATA_SAIDA").substring(0, 19), "yyyy-MM-dd HH:mm:ss") : null);
                orcamentopedido.setValor_subtotal(rs.getBigDecimal("VALOR_SUBTOTAL"));
                orcamentopedido.setValor_total(rs.getBigDecimal("VALOR_TOTAL"));
                orcamentopedido.setValor_descontos(rs.getBigDecimal("VALOR_DESCONTOS"));
                orcamentopedido.setValor_frete(rs.getBigDecimal("VALOR_FRETE"));
                orcamentopedido.setValor_parcelas(rs.getBigDecimal("VALOR_PARCELAS"));
                // PARCELAS is read with getInt, so a NULL column becomes 0.
                orcamentopedido.setParcelas(rs.getInt("PARCELAS"));
                orcamentopedido.setDados_adicionais(rs.getString("DADOS_ADICIONAIS"));
                orcamentopedido.setTipo_orcamento_pedido(tipoOrcamentoPedidoDAO.get(rs.getString("TIPO_ORCAMENTO_PEDIDO")));
                orcamentopedido.setData_cancelamento(rs.getString("DATA_CANCELAMENTO") != null ? BibliotecaDatas.parseWithTime(rs.getString("DATA_CANCELAMENTO").substring(0, 19), "yyyy-MM-dd HH:mm:ss") : null);
                orcamentopedido.setMotivo(rs.getString("MOTIVO"));

                return orcamentopedido;
            } else {

                return null;
            }
        } catch (ClassNotFoundException | SQLException ex) {

            ErrorController.getViewError(
                    ex,
                    Mensagem.ERRO_OBTER.toString(),
                    Mensagem.ERRO_OBTER_MESSAGE.toString() + ex.getMessage(),
                    null).setVisible(true);

            return null;
        } finally {

            try {

                if (conexao != null) conexao.close();
                if (statment != null) statment.close();
            } catch (SQLException ex) {

                ErrorController.getViewError(
                        ex,
                        Mensagem.ERRO_CONEXAO.toString(),
                        Mensagem.ERRO_CONEXAO_MESSAGE.toString() + ex.getMessage(),
                        null).setVisible(true);
            }
        }
    }

    /**
     * Returns every row ordered by CODIGO and maps the same columns as get, except título
     * financeiro, data de saída, data de cancelamento and motivo; the cliente is loaded through
     * getSimple. The list is created before try, so on failure the caller gets an empty list, or
     * the rows mapped before the error.
     */
    public List<OrcamentoPedido> listar() {
        List<OrcamentoPedido> lista = new ArrayList<>();
        try {

            conexao = ConexaoBanco.conexao();

            String sql = "SELECT * FROM ORCAMENTO_PEDIDO ORDER BY CODIGO";

            statment = conexao.prepareStatement(sql);

            ResultSet rs = statment.executeQuery();

            // The related DAOs are created once and reused for all rows, but each row still calls
            // each of them, so the number of lookups grows with the row count.
            ClienteDAO clienteDAO = new ClienteDAO();
            UsuarioDAO usuarioDAO = new UsuarioDAO();
            EmpresaDAO empresaDAO = new EmpresaDAO();
            TipoPagamentoDAO tipoPagamentoDAO = new TipoPagamentoDAO();
            TipoOrcamentoPedidoDAO tipoOrcamentoPedidoDAO = new TipoOrcamentoPedidoDAO();

            while (rs.next()) {

                OrcamentoPedido orcamentopedido = new OrcamentoPedido();

                orcamentopedido.setCodigo(rs.getInt("CODIGO"));
                orcamentopedido.setCodigo_empresa(empresaDAO.get(rs.getString("CODIGO_EMPRESA")));
                orcamentopedido.setCodigo_cliente(clienteDAO.getSimple(rs.getInt("CODIGO_CLIENTE")));
                orcamentopedido.setCodigo_funcionario(usuarioDAO.get(rs.getString("CODIGO_FUNCIONARIO")));
                orcamentopedido.setCodigo_transportador(clienteDAO.getTransportadorPorID(rs.getInt("CODIGO_TRANSPORTADOR")));
                orcamentopedido.setCodigo_tipo_pagamento(tipoPagamentoDAO.get(rs.getString("CODIGO_TIPO_PAGAMENTO")));
                // Uses the same 19-character cut as get, but parses with BibliotecaDatas.parse
                // instead of parseWithTime.
                orcamentopedido.setData_emissao(rs.getString("DATA_EMISSAO") != null ? BibliotecaDatas.parse(rs.getString("DATA_EMISSAO").substring(0, 19), "yyyy-MM-dd HH:mm:ss") : null);
                orcamentopedido.setValor_subtotal(rs.getBigDecimal("VALOR_SUBTOTAL"));
                orcamentopedido.setValor_total(rs.getBigDecimal("VALOR_TOTAL"));
                orcamentopedido.setValor_descontos(rs.getBigDecimal("VALOR_DESCONTOS"));
                orcamentopedido.setValor_frete(rs.getBigDecimal("VALOR_FRETE"));
                orcamentopedido.setValor_parcelas(rs.getBigDecimal("VALOR_PARCELAS"));
                orcamentopedido.setParcelas(rs.getInt("PARCELAS"));
                orcamentopedido.setDados_adicionais(rs.getString("DADOS_ADICIONAIS"));
                orcamentopedido.setTipo_orcamento_pedido(tipoOrcamentoPedidoDAO.get(rs.getString("TIPO_ORCAMENTO_PEDIDO")));

                lista.add(orcamentopedido);
            }
        } catch (ClassNotFoundException | SQLException ex) {

            ErrorController.getViewError(
                    ex,
                    Mensagem.ERRO_LISTAR.toString(),
                    Mensagem.ERRO_LISTAR_MESSAGE.toString() + ex.getMessage(),
                    null).setVisible(true);
        } finally {

            try {

                if (conexao != null) conexao.close();
                if (statment != null) statment.close();
            } catch (SQLException ex) {

                ErrorController.getViewError(
                        ex,
                        Mensagem.ERRO_CONEXAO.toString(),
                        Mensagem.ERRO_CONEXAO_MESSAGE.toString() + ex.getMessage(),
                        null).setVisible(true);
            }
        }
        return lista;
    }

    /**
     * Maps rows the same way as listar, limited to CODIGO equal to the given text and with no
     * ORDER BY. It returns an empty list instead of null when nothing matches.
     */
    public List<OrcamentoPedido> listarFiltro(String codigo) {

        List<OrcamentoPedido> lista = new ArrayList<>();

        try {
            conexao = ConexaoBanco.conexao();

            String sql = "SELECT * FROM ORCAMENTO_PEDIDO WHERE CODIGO = ?";

            statment = conexao.prepareStatement(sql);

            statment.setString(1, codigo);

            ResultSet rs = statment.executeQuery();

            ClienteDAO clienteDAO = new ClienteDAO();
            UsuarioDAO usuarioDAO = new UsuarioDAO();
            EmpresaDAO empresaDAO = new EmpresaDAO();
            TipoPagamentoDAO tipoPagamentoDAO = new TipoPagamentoDAO();
            TipoOrcamentoPedidoDAO tipoOrcamentoPedidoDAO = new TipoOrcamentoPedidoDAO();

            while (rs.next()) {

                OrcamentoPedido orcamentopedido = new OrcamentoPedido();

                orcamentopedido.setCodigo(rs.getInt("CODIGO"));
                orcamentopedido.setCodigo_empresa(empresaDAO.get(rs.getString("CODIGO_EMPRESA")));
                orcamentopedido.setCodigo_cliente(clienteDAO.getSimple(rs.getInt("CODIGO_CLIENTE")));
                orcamentopedido.setCodigo_funcionario(usuarioDAO.get(rs.getString("CODIGO_FUNCIONARIO")));
                orcamentopedido.setCodigo_transportador(clienteDAO.getTransportadorPorID(rs.getInt("CODIGO_TRANSPORTADOR")));
                orcamentopedido.setCodigo_tipo_pagamento(tipoPagamentoDAO.get(rs.getString("CODIGO_TIPO_PAGAMENTO")));
                orcamentopedido.setData_emissao(rs.getString("DATA_EMISSAO") != null ? BibliotecaDatas.parse(rs.getString("DATA_EMISSAO").substring(0, 19), "yyyy-MM-dd HH:mm:ss") : null);
                orcamentopedido.setValor_subtotal(rs.getBigDecimal("VALOR_SUBTOTAL"));
                orcamentopedido.setValor_total(rs.getBigDecimal("VALOR_TOTAL"));
                orcamentopedido.setValor_descontos(rs.getBigDecimal("VALOR_DESCONTOS"));
                orcamentopedido.setValor_frete(rs.getBigDecimal("VALOR_FRETE"));
                orcamentopedido.setValor_parcelas(rs.getBigDecimal("VALOR_PARCELAS"));
                orcamentopedido.setParcelas(rs.getInt("PARCELAS"));
                orcamentopedido.setDados_adicionais(rs.getString("DADOS_ADICIONAIS"));
                orcamentopedido.setTipo_orcamento_pedido(tipoOrcamentoPedidoDAO.get(rs.getString("TIPO_ORCAMENTO_PEDIDO")));

                lista.add(orcamentopedido);
            }
        } catch (ClassNotFoundException | SQLException ex) {

            ErrorController.getViewError(
                    ex,
                    Mensagem.ERRO_LISTAR.toString(),
                    Mensagem.ERRO_LISTAR_MESSAGE.toString() + ex.getMessage(),
                    null).setVisible(true);
        } finally {

            try {

                if (conexao != null) conexao.close();
                if (statment != null) statment.close();
            } catch (SQLException ex) {

                ErrorController.getViewError(
                        ex,
                        Mensagem.ERRO_CONEXAO.toString(),
                        Mensagem.ERRO_CONEXAO_MESSAGE.toString() + ex.getMessage(),
                        null).setVisible(true);
            }
        }
        return lista;
    }

    /**
     * Lists orders whose emission date falls in an inclusive date range, optionally narrowed to
     * one codigo. It loads only codigo, cliente, data de emissão, subtotal, total and tipo; the
     * other fields of each bean stay unset.
     */
    public List<OrcamentoPedido> listarFiltro(String data_inicio, String data_fim, String codigo) {

        List<OrcamentoPedido> lista = new ArrayList<>();

        try {

            conexao = ConexaoBanco.conexao();

            // Casting DATA_EMISSAO to DATE makes BETWEEN compare whole days, so a row emitted at
            // any hour of the end day is still included.
            String sql = "SELECT OP.CODIGO, OP.CODIGO_CLIENTE, OP.DATA_EMISSAO, OP.VALOR_SUBTOTAL, OP.VALOR_TOTAL, OP.TIPO_ORCAMENTO_PEDIDO "
                    + "FROM ORCAMENTO_PEDIDO OP WHERE CAST(OP.DATA_EMISSAO AS DATE) BETWEEN (?) AND (?)";

            // codigo must not be null; an empty string means no codigo filter. This check and the
            // one before setString(3) must stay identical, so that the number of placeholders
            // always equals the number of bound values.
            if (!codigo.isEmpty()) {
                sql += " AND CODIGO = (?) ";
            }

            sql += " ORDER BY CODIGO;";

            statment = conexao.prepareStatement(sql);

            // Only the first 10 characters, the yyyy-MM-dd part, are bound. The arguments may
            // carry a time after the date, but each must be at least 10 characters long.
            statment.setString(1, data_inicio.substring(0, 10));
            statment.setString(2, data_fim.substring(0, 10));

            if (!codigo.isEmpty()) {
                statment.setString(3, codigo);
            }

            ResultSet rs = statment.executeQuery();

            ClienteDAO clienteDAO = new ClienteDAO();
            TipoOrcamentoPedidoDAO tipoOrcamentoPedidoDAO = new TipoOrcamentoPedidoDAO();

            while (rs.next()) {

                OrcamentoPedido orcamentopedido = new OrcamentoPedido();

                orcamentopedido.setCodigo(rs.getInt("CODIGO"));
                orcamentopedido.setCodigo_cliente(clienteDAO.getSimple(rs.getInt("CODIGO_CLIENTE")));
                orcamentopedido.setData_emissao(rs.getString("DATA_EMISSAO") != null ? BibliotecaDatas.parse(rs.getString("DATA_EMISSAO").substring(0, 19), "yyyy-MM-dd HH:mm:ss") : null);
                orcamentopedido.setValor_subtotal(rs.getBigDecimal("VALOR_SUBTOTAL"));
                orcamentopedido.setValor_total(rs.getBigDecimal("VALOR_TOTAL"));
                orcamentopedido.setTipo_orcamento_pedido(tipoOrcamentoPedidoDAO.get(rs.getString("TIPO_ORCAMENTO_PEDIDO")));

                lista.add(orcamentopedido);
            }
        } catch (ClassNotFoundException | SQLException ex) {

            ErrorController.getViewError(
                    ex,
                    Mensagem.ERRO_LISTAR.toString(),
                    Mensagem.ERRO_LISTAR_MESSAGE.toString() + ex.getMessage(),
                    null).setVisible(true);
        } finally {

            try {

                if (conexao != null) conexao.close();
                if (statment != null) statment.close();
            } catch (SQLException ex) {

                ErrorController.getViewError(
                        ex,
                        Mensagem.ERRO_CONEXAO.toString(),
                        Mensagem.ERRO_CONEXAO_MESSAGE.toString() + ex.getMessage(),
                        null).setVisible(true);
            }
        }
        return lista;
    }

    /**
     * Copies the row with the given codigo into a new row. It sets the funcionario to
     * codigoUsuario, resets título financeiro, data de cancelamento and motivo to NULL, and sets
     * TIPO_ORCAMENTO_PEDIDO to 0; emission and exit dates and all values are copied unchanged.
     * Returns true even when the codigo matches nothing, since INSERT ... SELECT then inserts zero
     * rows without an error.
     */
    public boolean duplicar(String codigo, int codigoUsuario) {

        try {

            conexao = ConexaoBanco.conexao();

            // The SELECT list lines up position by position with the INSERT column list. Adding or
            // moving a column means changing both lists at the same position.
            String sql = "INSERT INTO ORCAMENTO_PEDIDO "
                    + "(CODIGO_EMPRESA, CODIGO_CLIENTE, CODIGO_FUNCIONARIO, CODIGO_TRANSPORTADOR, CODIGO_TIPO_PAGAMENTO, CODIGO_TITULO_FINANCEIRO, DATA_EMISSAO, DATA_SAIDA, DATA_CANCELAMENTO, VALOR_SUBTOTAL, VALOR_TOTAL, VALOR_DESCONTOS, VALOR_FRETE, VALOR_PARCELAS, PARCELAS, DADOS_ADICIONAIS, MOTIVO, TIPO_ORCAMENTO_PEDIDO) "
                    + "                          SELECT CODIGO_EMPRESA, CODIGO_CLIENTE,                  ?, CODIGO_TRANSPORTADOR, CODIGO_TIPO_PAGAMENTO,                     NULL, DATA_EMISSAO, DATA_SAIDA,              NULL, VALOR_SUBTOTAL, VALOR_TOTAL, VALOR_DESCONTOS, VALOR_FRETE, VALOR_PARCELAS, PARCELAS, DADOS_ADICIONAIS,   NULL, 0 "
                    + "FROM ORCAMENTO_PEDIDO WHERE CODIGO = ?";

            statment = conexao.prepareStatement(sql);

            // Parameter 1 is the placeholder inside the SELECT list, which becomes the new
            // funcionario. Parameter 2 is the WHERE codigo of the source row.
            statment.setInt(1, codigoUsuario);
            statment.setString(2, codigo);

            statment.executeUpdate();

            return true;

        } catch (ClassNotFoundException | SQLException ex) {

            ErrorController.getViewError(
                    ex,
                    Mensagem.ERRO_INSERIR.toString(),
                    Mensagem.ERRO_INSERIR_MESSAGE.toString() + ex.getMessage(),
                    null).setVisible(true);

            return false;
        } finally {

            try {

                if (conexao != null) conexao.close();
                if (statment != null) statment.close();

            } catch (SQLException ex) {

                ErrorController.getViewError(
                        ex,
                        Mensagem.ERRO_CONEXAO.toString(),
                        Mensagem.ERRO_CONEXAO_MESSAGE.toString() + ex.getMessage(),
                        null).setVisible(true);
            }
        }
    }

    /**
     * Updates only funcionario, tipo, data de saída, data de cancelamento and motivo of the row
     * with the bean's codigo. Values, cliente and the other columns are left as they are. Returns
     * true without checking how many rows changed.
     */
    public boolean processar(OrcamentoPedido orcamentopedido) {

        try {

            conexao = ConexaoBanco.conexao();

            String sql = "UPDATE ORCAMENTO_PEDIDO SET CODIGO_FUNCIONARIO = ?, TIPO_ORCAMENTO_PEDIDO = ?, DATA_SAIDA = ?, DATA_CANCELAMENTO = ?, MOTIVO = ? WHERE CODIGO = ?;";

            statment = conexao.prepareStatement(sql);

            // The running index keeps each bind at the position of its placeholder, so the setter
            // order must follow the column order in the SQL.
            int index = 1;

            // The funcionario id is bound as text here, while inserir, alterar and
            // alterarTipoOrcamentoPedido bind it with setInt.
            statment.setString(index++, String.valueOf(orcamentopedido.getCodigo_funcionario().getId()));
            statment.setInt(index++, orcamentopedido.getTipo_orcamento_pedido().getCodigo());
            // Both dates go through BibliotecaDatas.format with the same pattern that get later
            // cuts back to 19 characters.
            statment.setString(index++, BibliotecaDatas.format(orcamentopedido.getData_saida(), "yyyy-MM-dd HH:mm:ss"));
            statment.setString(index++, BibliotecaDatas.format(orcamentopedido.getData_cancelamento(), "yyyy-MM-dd HH:mm:ss"));
            statment.setString(index++, orcamentopedido.getMotivo());
            statment.setInt(index++, orcamentopedido.getCodigo());

            statment.executeUpdate();

            return true;
        } catch (ClassNotFoundException | SQLException ex) {

            ErrorController.getViewError(
                    ex,
                    Mensagem.ERRO_ALTERAR.toString(),
                    Mensagem.ERRO_ALTERAR_MESSAGE.toString() + ex.getMessage(),
                    null).setVisible(true);

            return false;
        } finally {

            try {

                if (conexao != null) conexao.close();
                if (statment != null) statment.close();
            } catch (SQLException ex) {

                ErrorController.getViewError(
                        ex,
                        Mensagem.ERRO_CONEXAO.toString(),
                        Mensagem.ERRO_CONEXAO_MESSAGE.toString() + ex.getMessage(),
                        null).setVisible(true);
            }
        }
    }

    /**
     * Writes only CODIGO_TITULO_FINANCEIRO for the bean's codigo. This links the order to a título
     * financeiro, or clears the link when the bean has none.
     */
    public boolean alterarFinanceiroFatura(OrcamentoPedido orcamentopedido) {

        try {

            conexao = ConexaoBanco.conexao();

            String sql = "UPDATE ORCAMENTO_PEDIDO SET CODIGO_TITULO_FINANCEIRO = ? WHERE CODIGO = ?;";

            statment = conexao.prepareStatement(sql);

            int index = 1;

            // A null título stores SQL NULL; otherwise its codigo is bound as text, e.g. 12
            // becomes "12".
            statment.setString(index++, orcamentopedido.getCodigo_titulo_financeiro() == null ? null : String.valueOf(orcamentopedido.getCodigo_titulo_financeiro().getCodigo()));
            statment.setInt(index++, orcamentopedido.getCodigo());

            statment.executeUpdate();

            return true;
        } catch (ClassNotFoundException | SQLException ex) {

            ErrorController.getViewError(
                    ex,
                    Mensagem.ERRO_ALTERAR.toString(),
                    Mensagem.ERRO_ALTERAR_MESSAGE.toString() + ex.getMessage(),
                    null).setVisible(true);

            return false;
        } finally {

            try {

                if (conexao != null) conexao.close();
                if (statment != null) statment.close();
            } catch (SQLException ex) {

                ErrorController.getViewError(
                        ex,
                        Mensagem.ERRO_CONEXAO.toString(),
                        Mensagem.ERRO_CONEXAO_MESSAGE.toString() + ex.getMessage(),
                        null).setVisible(true);
            }
        }
    }

    /**
     * Changes only the tipo and the funcionario of the row with the bean's codigo, leaving every
     * other column untouched. Both objects must be non-null, since their getters are dereferenced.
     */
    public boolean alterarTipoOrcamentoPedido(OrcamentoPedido orcamentopedido) {

        try {

            conexao = ConexaoBanco.conexao();

            String sql = "UPDATE ORCAMENTO_PEDIDO SET CODIGO_FUNCIONARIO = ?, TIPO_ORCAMENTO_PEDIDO = ? WHERE CODIGO = ?;";

            statment = conexao.prepareStatement(sql);

            int index = 1;

            statment.setInt(index++, orcamentopedido.getCodigo_funcionario().getId());
            statment.setInt(index++, orcamentopedido.getTipo_orcamento_pedido().getCodigo());
            statment.setInt(index++, orcamentopedido.getCodigo());

            statment.executeUpdate();

            return true;
        } catch (ClassNotFoundException | SQLException ex) {

            ErrorController.getViewError(
                    ex,
                    Mensagem.ERRO_ALTERAR.toString(),
                    Mensagem.ERRO_ALTERAR_MESSAGE.toString() + ex.getMessage(),
                    null).setVisible(true);

            return false;
        } finally {

            try {

                if (conexao != null) conexao.close();
                if (statment != null) statment.close();
            } catch (SQLException ex) {

                ErrorController.getViewError(
                        ex,
                        Mensagem.ERRO_CONEXAO.toString(),
                        Mensagem.ERRO_CONEXAO_MESSAGE.toString() + ex.getMessage(),
                        null).setVisible(true);
            }
        }
    }

    /**
     * Sums the payments recorded for this order. Without a GROUP BY the aggregate always yields
     * one row, and SUM over no rows is NULL, which is returned as BigDecimal.ZERO, as on failure.
     */
    public BigDecimal getValorParcial(OrcamentoPedido orcamentopedido) {
        try {

            conexao = ConexaoBanco.conexao();

            String sql = "SELECT SUM(VALOR_PAGO) AS VALOR_PARCIAL FROM ORCAMENTO_PEDIDO_FINANCEIRO WHERE CODIGO_ORCAMENTO_PEDIDO = ?;";

            statment = conexao.prepareStatement(sql);

            // The sum is keyed by the order's codigo, so the bean must already carry the codigo of
            // a saved row.
            statment.setInt(1, orcamentopedido.getCodigo());

            ResultSet rs = statment.executeQuery();

            if (rs.next()) {
                return BibliotecaBigDecimal.getBigDecimalOrZero(rs.getBigDecimal("VALOR_PARCIAL"));
            } else {
                return BigDecimal.ZERO;
            }

        } catch (ClassNotFoundException | SQLException ex) {

            ErrorController.getViewError(
                    ex,
                    Mensagem.ERRO_ALTERAR.toString(),
                    Mensagem.ERRO_ALTERAR_MESSAGE.toString() + ex.getMessage(),
                    null).setVisible(true);

            return BigDecimal.ZERO;
        } finally {

            try {

                if (conexao != null) conexao.close();
                if (statment != null) statment.close();
            } catch (SQLException ex) {

                ErrorController.getViewError(
                        ex,
                        Mensagem.ERRO_CONEXAO.toString(),
                        Mensagem.ERRO_CONEXAO_MESSAGE.toString() + ex.getMessage(),
                        null).setVisible(true);
            }
        }
    }

    /**
     * Returns the highest CODIGO in the table. It returns 0 when the table is empty, because MAX
     * then gives NULL and getInt reads that as 0, and also when the query fails.
     */
    public int getUltimoCodigo() {
        int codigo = 0;
        try {

            conexao = ConexaoBanco.conexao();

            String sql = "SELECT MAX(CODIGO) FROM ORCAMENTO_PEDIDO;";

            statment = conexao.prepareStatement(sql);

            ResultSet rs = statment.executeQuery();

            if (rs.next()) {
                // The unaliased aggregate is read by the label max, so renaming or aliasing
                // MAX(CODIGO) in the SQL requires changing this label too.
                codigo = rs.getInt("max");
            }
        } catch (ClassNotFoundException | SQLException ex) {

            // Unlike the other methods, this dialog text does not include ex.getMessage().
            ErrorController.getViewError(
                    ex,
                    Mensagem.ERRO_OBTER.toString(),
                    Mensagem.ERRO_OBTER_MESSAGE.toString(),
                    null).setVisible(true);
        } finally {

            try {

                if (conexao != null) conexao.close();
                if (statment != null) statment.close();
            } catch (SQLException ex) {

                ErrorController.getViewError(
                        ex,
                        Mensagem.ERRO_CONEXAO.toString(),
                        Mensagem.ERRO_CONEXAO_MESSAGE.toString(),
                        null).setVisible(true);
            }
        }
        // Returned after finally, so a failure leaves the initial value 0.
        return codigo;
    }
}
