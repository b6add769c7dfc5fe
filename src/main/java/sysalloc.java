/**
 * Three allocation-named methods, each taking no arguments and having an empty body.
 */
class sysalloc
{
    public void sysalloc()
    {

    }

    public void sysrealloc()
    {

    }

    public void sysfree()
    {

    }
}
